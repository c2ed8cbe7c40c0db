/*
 * Pages the artists a user follows. Callers get the Listing from createListing, each refresh
 * builds a new source from the same userId and scope, and each page is the service's list copied
 * as is.
 */
package com.dornetec.resplash.domain.user

import com.dornetec.resplash.data.user.UserService
import com.dornetec.resplash.data.artist.Artist
import com.dornetec.resplash.domain.BaseDataSource
import com.dornetec.resplash.domain.BaseDataSourceFactory
import kotlinx.coroutines.CoroutineScope

/** The artists a user follows. */
class UserFollowArtistDataSourceFactory(
    private val userService: UserService,
    private val userId: Int,
    private val scope: CoroutineScope
) : BaseDataSourceFactory<String, Artist>() {

    override fun createDataSource() = object : BaseDataSource<String, Artist>(scope) {
        override suspend fun getPage(page: Int, perPage: Int): MutableList<Artist> =
            userService.getUserFollowArtists(userId, page, perPage).toMutableList()
    }
}
