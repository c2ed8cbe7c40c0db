/*
 * Pages the showcases a user follows. Callers get the Listing from createListing, and each refresh
 * builds a new source with the same userId and scope. A null data field becomes an empty page,
 * which ends the list.
 */
package com.dornetec.resplash.domain.user

import com.dornetec.resplash.data.user.UserService
import com.dornetec.resplash.data.showcase.ShowCaseListDetail
import com.dornetec.resplash.domain.BaseDataSource
import com.dornetec.resplash.domain.BaseDataSourceFactory
import kotlinx.coroutines.CoroutineScope

/** The showcases a user follows. */
class UserFollowShowcaseDataSourceFactory(
    private val userService: UserService,
    private val userId: Int,
    private val scope: CoroutineScope
) : BaseDataSourceFactory<String, ShowCaseListDetail>() {

    override fun createDataSource() = object : BaseDataSource<String, ShowCaseListDetail>(scope) {
        override suspend fun getPage(page: Int, perPage: Int): MutableList<ShowCaseListDetail> =
            userService.getUserFollowShowcases(userId, page, perPage).data.orEmpty().toMutableList()
    }
}
