/*
 * Shows the hot AI photo feed in the grid that WallPhotoFragment provides, using data from the
 * activity-scoped MainViewModel. observeEvents connects the pull-to-refresh gesture to the view
 * model's refresh call. It also forwards the refresh state, network state and paged list streams
 * to the matching base class update methods.
 */
package com.dornetec.resplash.ui.main

import com.dornetec.resplash.ui.photo.WallPhotoAdapter
import com.dornetec.resplash.ui.photo.WallPhotoFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class MainHotAiPhotoFragment : WallPhotoFragment(3) {

    /**
     * Koin's sharedViewModel resolves the instance owned by the hosting activity, so sibling
     * fragments read and refresh the same data.
     */
    private val sharedViewModel by sharedViewModel<MainViewModel>()

    override val pagedListAdapter = WallPhotoAdapter(itemEventCallback, true, sharedPreferencesRepository)

    override fun observeEvents() {
        binding.swipeRefreshLayout.setOnRefreshListener { sharedViewModel.refreshHotAiPhotos() }

        // Observers bound to viewLifecycleOwner are removed when the view is destroyed, so a
        // recreated view does not register them twice.
        sharedViewModel.hotAiPhotosRefreshStateLiveData.observe(viewLifecycleOwner) {
            updateRefreshState(it)
        }

        sharedViewModel.hotAiPhotosNetworkStateLiveData.observe(viewLifecycleOwner) {
            updateNetworkState(it)
        }

        sharedViewModel.hotAiPhotosLiveData.observe(viewLifecycleOwner) {
            updatePagedList(it)
        }
    }

    companion object {
        const val EXTRA_CID = "extra_cid"
        const val EXTRA_TYPE = "extra_type"

        fun newInstance(): MainHotAiPhotoFragment = MainHotAiPhotoFragment()
    }
}
