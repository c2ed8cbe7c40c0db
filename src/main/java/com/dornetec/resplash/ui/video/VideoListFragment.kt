/*
 * Base class for video list screens shown on a three-column grid, where each subclass supplies the
 * VideoListAdapter. A click hands the adapter's current paged list and the clicked position to
 * VideoDetailListActivity through its static fields, then starts that activity. A span-size lookup
 * installed after base setup makes ad rows fill a whole grid row.
 */
package com.dornetec.resplash.ui.video

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.airbnb.lottie.LottieAnimationView
import com.dornetec.resplash.R
import com.dornetec.resplash.data.video.VideoDetailBean
import com.dornetec.resplash.ui.base.BaseSwipeRecyclerViewFragment
import com.dornetec.resplash.util.error

abstract class VideoListFragment : BaseSwipeRecyclerViewFragment<VideoDetailBean>() {

    /**
     * An ad row spans all 3 columns and a video cell spans 1.
     */
    override val spanCount = 3

    private val itemEventCallback = object : VideoListAdapter.ItemEventCallback {
        override fun onPhotoClick(video: VideoDetailBean, position: Int) {
            val intent = Intent(context, VideoDetailListActivity::class.java)
            // The activity receives the list and position through static fields before it starts.
            // The position counts ad rows in the current list.
            VideoDetailListActivity.videoList = pagedListAdapter.currentList
            // Both fields are set before startActivity so they are in place when the activity
            // reads them.
            VideoDetailListActivity.clickPosition = position
            startActivity(intent)
        }

        override fun onLongClick(video: VideoDetailBean, animationView: LottieAnimationView) {
            this.error("长按视频列表")
        }
    }

    /**
     * Exposed so subclasses can pass the callback into their adapter.
     */
    fun getItemEventCallback(): VideoListAdapter.ItemEventCallback {
        return itemEventCallback
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // super runs first so the base setup has given the RecyclerView its layout manager. The
        // lookup is skipped if that manager is not a GridLayoutManager.
        super.onViewCreated(view, savedInstanceState)
        (binding.recyclerView.layoutManager as? GridLayoutManager)?.let { manager ->
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // For a list [video, video, ad, video], the two videos share the first row,
                    // the ad does not fit the remaining column and wraps to a row of its own, and
                    // the last video starts a third row. A null placeholder gets span 1.
                    val item = pagedListAdapter.getItem(position)
                    if (item?.id == "ad") {
                        return spanCount
                    }
                    return 1
                }
            }
        }
    }

    override val emptyStateTitle: String get() = getString(R.string.empty_state_title)

    override val emptyStateSubtitle: String get() = ""

    override val itemSpacing: Int get() = resources.getDimensionPixelSize(R.dimen.keyline)

    /**
     * Narrowing the type to VideoListAdapter lets the click handler and span lookup read video
     * items.
     */
    abstract override val pagedListAdapter: VideoListAdapter
}
