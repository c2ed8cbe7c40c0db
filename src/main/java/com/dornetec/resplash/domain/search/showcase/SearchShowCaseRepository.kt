/*
 * Pages showcases that match a query. The response's data may be null and then becomes empty. The
 * mutable copy is passed to addADShowcase with perPage before paging checks it for emptiness.
 */
package com.dornetec.resplash.domain.search.showcase

import com.dornetec.resplash.data.showcase.ShowCaseListDetail
import com.dornetec.resplash.data.showcase.ShowCaseService
import com.dornetec.resplash.domain.Listing
import com.dornetec.resplash.domain.pagedListing
import com.dornetec.resplash.util.addADShowcase
import kotlinx.coroutines.CoroutineScope

class SearchShowCaseRepository(private val showCaseService: ShowCaseService) {

    fun getShowCasePreview(query: String, scope: CoroutineScope): Listing<ShowCaseListDetail> =
        pagedListing(scope) { page, perPage ->
            showCaseService.searchShowCase(page, perPage, query).data.orEmpty().toMutableList().also { addADShowcase(it, perPage) }
        }
}
