/*
 * Shows the recommended-videos page as a VideoListFragment fed by the VideoViewModel that is
 * shared through the host activity. observeEvents ties swipe-to-refresh to refreshRecVideo and
 * hands each value of the three rec-video LiveData streams to the base class's update methods.
 */
package com.dornetec.resplash.ui.video

import androidx.lifecycle.Observer
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class RecVideoListFragment : VideoListFragment() {

    private val sharedViewModel: VideoViewModel by sharedViewModel()

    companion object {
        const val EXTRA_CID = "extra_cid"
        const val EXTRA_TYPE = "extra_type"

        fun newInstance(): RecVideoListFragment {
            return RecVideoListFragment()
        }
    }

    override val pagedListAdapter = VideoListAdapter(
        getItemEventCallback(), true, sharedPreferencesRepository
    )

    override fun observeEvents() {
        binding.swipeRefreshLayout.setOnRefreshListener {
            sharedViewModel.refreshRecVideo()
        }

        // Observing with viewLifecycleOwner ends each subscription with the view, so a recreated
        // view does not get doubled observers.
        sharedViewModel.recVideoRefreshStateLiveData.observe(
            viewLifecycleOwner,
            Observer { updateRefreshState(it) }
        )

        sharedViewModel.recVideoNetworkStateLiveData.observe(
            viewLifecycleOwner,
            Observer { updateNetworkState(it) }
        )

        sharedViewModel.recVideoLiveData.observe(
            viewLifecycleOwner,
            Observer { updatePagedList(it) }
        )
    }
}
