/*
 * Fetches one artist's detail by id with a single suspend call to ArtistService, without paging.
 */
package com.dornetec.resplash.domain.artist

import com.dornetec.resplash.data.artist.ArtistDetail
import com.dornetec.resplash.data.artist.ArtistService

class ArtistRepository(private val artistService: ArtistService) {

    suspend fun getArtistDetail(artistId: String): ArtistDetail = artistService.getArtistDetail(artistId)
}
