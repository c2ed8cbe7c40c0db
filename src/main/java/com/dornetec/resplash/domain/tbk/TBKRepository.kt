/*
 * Pages the goods list from TBKService. If materialResponse, result_list or map_data is null, the
 * page is null, and pagedListing turns it into an empty page that ends the list.
 */
package com.dornetec.resplash.domain.tbk

import com.dornetec.resplash.data.tbk.GoodsDetail
import com.dornetec.resplash.data.tbk.TBKService
import com.dornetec.resplash.domain.Listing
import com.dornetec.resplash.domain.pagedListing
import kotlinx.coroutines.CoroutineScope

/** The paged goods list. */
class TBKRepository(private val tbkService: TBKService) {

    fun getTBKList(scope: CoroutineScope): Listing<GoodsDetail> =
        pagedListing(scope) { page, perPage ->
            tbkService.getGoodsList(page, perPage).materialResponse?.result_list?.map_data
        }
}
