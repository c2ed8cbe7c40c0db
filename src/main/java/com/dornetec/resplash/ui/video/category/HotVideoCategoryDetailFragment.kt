/*
 * Shows the hot video listing of one category inside the shared swipe-refresh list. observeEvents
 * asks the activity-scoped VideoViewModel for the listing of the category id from the fragment
 * arguments. It then wires pull-to-refresh to reload that listing and routes the view model's
 * refresh state, network state and paged list into the base fragment's update methods.
 */
package com.dornetec.resplash.ui.video.category

import androidx.lifecycle.Observer

import com.dornetec.resplash.ui.video.VideoListAdapter
import com.dornetec.resplash.ui.video.VideoListFragment
import com.dornetec.resplash.ui.video.VideoViewModel

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class HotVideoCategoryDetailFragment : VideoListFragment() {

    private val sharedViewModel: VideoViewModel by sharedViewModel()

    override val pagedListAdapter = VideoListAdapter(getItemEventCallback(), true, sharedPreferencesRepository)

    override fun observeEvents() {

        with(sharedViewModel) {

            // Bundle.getString returns the fallback when the key is missing or holds null, so the
            // !! never fails here.
            getHotCategoryVideoListings(arguments?.getString(EXTRA_CID, "000000")!!)

            // Pull-to-refresh reloads the already requested hot listing instead of requesting a
            // new listing.
            binding.swipeRefreshLayout.setOnRefreshListener {
                refreshHotCategoryVideos()
            }

            hotCategoryVideosRefreshStateLiveData.observe(viewLifecycleOwner, Observer {
                updateRefreshState(it)
            })

            hotCategoryVideosNetworkStateLiveData.observe(viewLifecycleOwner, Observer {
                updateNetworkState(it)
            })

            hotCategoryVideosLiveData.observe(viewLifecycleOwner, Observer {
                updatePagedList(it)
            })
        }
    }

    companion object {

        const val EXTRA_CID = "extra_cid"

        const val EXTRA_TYPE = "extra_type"

        fun newInstance() = HotVideoCategoryDetailFragment()
    }
}
