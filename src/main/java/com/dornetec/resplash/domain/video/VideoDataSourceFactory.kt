/*
 * Makes a VideoDataSource for each refresh, passing the nullable category id and order on
 * unchanged. Callers get the Listing from createListing, with 24-item pages.
 */
package com.dornetec.resplash.domain.video

import com.dornetec.resplash.data.video.VideoDetailBean
import com.dornetec.resplash.data.video.VideoService
import com.dornetec.resplash.domain.BaseDataSourceFactory
import kotlinx.coroutines.CoroutineScope

class VideoDataSourceFactory(
    private val videoService: VideoService,
    private val cid: String?,
    private val order: String?,
    private val scope: CoroutineScope
) : BaseDataSourceFactory<String, VideoDetailBean>() {

    override fun createDataSource() = VideoDataSource(videoService, cid, order, scope)
}
