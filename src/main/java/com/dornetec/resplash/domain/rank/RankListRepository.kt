/*
 * Pages the rank list from RankService through pagedListing. A null page from the service becomes
 * empty and ends the list.
 */
package com.dornetec.resplash.domain.rank

import com.dornetec.resplash.data.rank.Rank
import com.dornetec.resplash.data.rank.RankService
import com.dornetec.resplash.domain.Listing
import com.dornetec.resplash.domain.pagedListing
import kotlinx.coroutines.CoroutineScope

class RankListRepository(private val rankService: RankService) {

    fun getRankList(scope: CoroutineScope): Listing<Rank> =
        pagedListing(scope) { page, perPage -> rankService.getRankList(page, perPage) }
}
