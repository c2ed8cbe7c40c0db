/*
 * Pages the video categories from VideoService through pagedListing. A null page from the service
 * becomes an empty one, which ends the list.
 */
package com.dornetec.resplash.domain.video.category

import com.dornetec.resplash.data.video.VideoService
import com.dornetec.resplash.data.video.category.VideoCategory
import com.dornetec.resplash.domain.Listing
import com.dornetec.resplash.domain.pagedListing
import kotlinx.coroutines.CoroutineScope

class VideoCategoryListRepository(private val videoService: VideoService) {

    fun getVideoCategoryList(scope: CoroutineScope): Listing<VideoCategory> =
        pagedListing(scope) { page, perPage -> videoService.getVideoCategoryList(page, perPage) }
}
