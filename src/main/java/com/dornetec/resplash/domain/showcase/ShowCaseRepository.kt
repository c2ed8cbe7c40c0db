/*
 * Pages the showcase list and the photos inside one showcase from ShowCaseService, both through
 * pagedListing.
 */
package com.dornetec.resplash.domain.showcase

import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.data.showcase.ShowCaseListDetail
import com.dornetec.resplash.data.showcase.ShowCaseService
import com.dornetec.resplash.domain.Listing
import com.dornetec.resplash.domain.pagedListing
import kotlinx.coroutines.CoroutineScope

/** The paged showcases and the paged photos of one showcase. */
class ShowCaseRepository(private val showCaseService: ShowCaseService) {

    /**
     * data is returned as is; null becomes an empty page and ends the list.
     */
    fun getShowCaseList(scope: CoroutineScope): Listing<ShowCaseListDetail> =
        pagedListing(scope) { page, perPage -> showCaseService.getShowCase(page, perPage).data }

    /**
     * ShowCaseDetailAdapter shows the showcase's header at position 0 and the photos after it, so the
     * first page starts with one more entry (its first photo again) that takes the header's place.
     */
    fun getShowCaseDetailPhotos(showcaseId: String, scope: CoroutineScope): Listing<WallPhoto> =
        pagedListing(scope) { page, perPage ->
            val photos = showCaseService.getShowCaseDetail(showcaseId, page, perPage).data?.mapNotNull { it.photo }
            // Entries with no photo are dropped first. Then page 1 of [a, b, c] becomes [a, a, b,
            // c], while later pages and an empty or null page 1 pass unchanged.
            if (page == 1 && !photos.isNullOrEmpty()) listOf(photos[0]) + photos else photos
        }
}
