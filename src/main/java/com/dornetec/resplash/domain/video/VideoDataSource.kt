/*
 * Loads one page of videos for a paging source: getPage chooses one of five VideoService list
 * calls from cid and order, then runs the returned videos through addADDrawVideo with the page
 * size.
 */
package com.dornetec.resplash.domain.video

import androidx.annotation.StringRes
import com.dornetec.resplash.R
import com.dornetec.resplash.data.video.VideoDetailBean
import com.dornetec.resplash.data.video.VideoService
import com.dornetec.resplash.domain.BaseDataSource
import com.dornetec.resplash.util.addADDrawVideo
import kotlinx.coroutines.CoroutineScope

class VideoDataSource(
    private val videoService: VideoService,
    private val cid: String?,
    private val order: String?,
    scope: CoroutineScope
) : BaseDataSource<String, VideoDetailBean>(scope) {

    companion object {

        enum class Order(@StringRes val titleRes: Int, val value: String) {
            NEW(R.string.order_latest, "new"),
            HOT(R.string.order_hot, "hot"),
            REC(R.string.recommend, "rec")
        }
    }

    override suspend fun getPage(page: Int, perPage: Int): MutableList<VideoDetailBean> {
        // Only an exact empty cid selects the uncategorised lists; a null cid is not equal to ""
        // and takes the category branch.
        val bean = if ("" != cid) {
            if (order == Order.NEW.value) {
                videoService.getNewCategoryVideoList(cid, page, perPage)
            } else {
                // Any order other than "new", including null or "rec", falls back to the hot
                // category list.
                videoService.getHotCategoryVideoList(cid, page, perPage)
            }
        } else {
            if (order == Order.REC.value) {
                videoService.getRecVideoList(page, perPage)
            } else if (order == Order.NEW.value) {
                videoService.getNewVideoList(page, perPage)
            } else {
                // A null or unrecognised order ends up here.
                videoService.getHotVideoList(page, perPage)
            }
        }
        // The !! operators throw if res or videowp is null, failing the page load.
        return addADDrawVideo(bean.res!!.videowp!!, perPage).toMutableList()
    }
}
