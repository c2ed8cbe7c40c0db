/*
 * Pages artists that match a query. Every page, even an empty one, is copied into a mutable list
 * and passed to addADArtist with perPage before BaseDataSource checks whether it ends the list.
 */
package com.dornetec.resplash.domain.search.artist

import com.dornetec.resplash.data.artist.Artist
import com.dornetec.resplash.data.artist.ArtistService
import com.dornetec.resplash.domain.Listing
import com.dornetec.resplash.domain.pagedListing
import com.dornetec.resplash.util.addADArtist
import kotlinx.coroutines.CoroutineScope

class SearchArtistListRepository(private val artistService: ArtistService) {

    fun searchArtistList(query: String, scope: CoroutineScope): Listing<Artist> =
        pagedListing(scope) { page, perPage ->
            artistService.searchArtist(page, perPage, query).toMutableList().also { addADArtist(it, perPage) }
        }
}
