/*
 * Hot-video tab built on VideoListFragment. Its data comes from a VideoViewModel shared with the
 * host activity through Koin's sharedViewModel. Swipe-to-refresh calls refreshHotVideo. Three
 * hot-video LiveData streams feed the base class's refresh-state, network-state and paged-list
 * updates.
 */
package com.dornetec.resplash.ui.video

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class HotVideoListFragment : VideoListFragment() {

    companion object {
        fun newInstance(): HotVideoListFragment {
            return HotVideoListFragment()
        }
        const val EXTRA_TYPE = "extra_type"
        const val EXTRA_CID = "extra_cid"
    }

    /**
     * Activity-scoped, so other fragments in the same activity get this same instance and its
     * loaded data.
     */
    private val sharedViewModel: VideoViewModel by sharedViewModel()

    /**
     * Created when the fragment object is constructed, so getItemEventCallback() and
     * sharedPreferencesRepository must already work then.
     */
    override val pagedListAdapter: VideoListAdapter =
        VideoListAdapter(getItemEventCallback(),true,sharedPreferencesRepository)

    override fun observeEvents() {
        binding.swipeRefreshLayout.setOnRefreshListener {
            sharedViewModel.refreshHotVideo()
        }

        // Tied to viewLifecycleOwner, so the observers stop when the view is destroyed and are not
        // duplicated when it is recreated.
        sharedViewModel.hotVideoRefreshStateLiveData.observe(viewLifecycleOwner) { updateRefreshState(it) }
        sharedViewModel.hotVideoNetworkStateLiveData.observe(viewLifecycleOwner) { updateNetworkState(it) }
        sharedViewModel.hotVideoLiveData.observe(viewLifecycleOwner) { updatePagedList(it) }
    }

}
