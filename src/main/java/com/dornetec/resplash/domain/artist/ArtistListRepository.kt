/*
 * Pages the artist list of one type from ArtistService. Each page is copied into a mutable list
 * and passed with perPage to addADArtist before BaseDataSource sees it.
 */
package com.dornetec.resplash.domain.artist

import com.dornetec.resplash.data.artist.Artist
import com.dornetec.resplash.data.artist.ArtistService
import com.dornetec.resplash.domain.Listing
import com.dornetec.resplash.domain.pagedListing
import com.dornetec.resplash.util.addADArtist
import kotlinx.coroutines.CoroutineScope

class ArtistListRepository(private val artistService: ArtistService) {

    /** type is "artist" or "general" (general users). */
    fun getArtistList(type: String, scope: CoroutineScope): Listing<Artist> =
        pagedListing(scope) { page, perPage ->
            artistService.getArtistList(type, page, perPage).toMutableList().also { addADArtist(it, perPage) }
        }
}
