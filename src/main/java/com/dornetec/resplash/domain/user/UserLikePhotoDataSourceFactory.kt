/*
 * Pages a user's liked photos of one type. Callers get the Listing from createListing, and each
 * refresh builds a new source with the same userId, type and scope. A null photoList becomes an
 * empty page that ends the list.
 */
package com.dornetec.resplash.domain.user

import com.dornetec.resplash.data.user.UserService
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.domain.BaseDataSource
import com.dornetec.resplash.domain.BaseDataSourceFactory
import kotlinx.coroutines.CoroutineScope

/** The photos of one type ("ve" / "la") a user liked. */
class UserLikePhotoDataSourceFactory(
    private val userService: UserService,
    private val userId: Int,
    private val type: String,
    private val scope: CoroutineScope
) : BaseDataSourceFactory<String, WallPhoto>() {

    override fun createDataSource() = object : BaseDataSource<String, WallPhoto>(scope) {
        override suspend fun getPage(page: Int, perPage: Int): MutableList<WallPhoto> =
            userService.getUserLikePhotos(userId, type, page, perPage).photoList.orEmpty().toMutableList()
    }
}
