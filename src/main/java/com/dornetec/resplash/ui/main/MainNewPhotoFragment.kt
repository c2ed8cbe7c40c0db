/*
 * Shows the newest photos in a WallPhotoFragment grid, backed by the MainViewModel shared with the
 * hosting activity. The pull-to-refresh gesture calls refreshNewPhotos. The view model's refresh
 * state, network state and paged list are then observed and handed to the base class update
 * methods.
 */
package com.dornetec.resplash.ui.main

import com.dornetec.resplash.ui.photo.WallPhotoAdapter
import com.dornetec.resplash.ui.photo.WallPhotoFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class MainNewPhotoFragment : WallPhotoFragment(3) {

    /**
     * Shared through Koin at activity scope, so switching between sibling fragments keeps the same
     * loaded data.
     */
    private val sharedViewModel by sharedViewModel<MainViewModel>()

    override val pagedListAdapter = WallPhotoAdapter(itemEventCallback, true, sharedPreferencesRepository)

    override fun observeEvents() {
        binding.swipeRefreshLayout.setOnRefreshListener { sharedViewModel.refreshNewPhotos() }

        sharedViewModel.newPhotosRefreshStateLiveData.observe(viewLifecycleOwner) {
            updateRefreshState(it)
        }

        sharedViewModel.newPhotosNetworkStateLiveData.observe(viewLifecycleOwner) {
            updateNetworkState(it)
        }

        // Every list the view model emits is passed to updatePagedList, including the one a
        // refresh produces.
        sharedViewModel.newPhotosLiveData.observe(viewLifecycleOwner) {
            updatePagedList(it)
        }
    }

    companion object {
        const val EXTRA_CID = "extra_cid"
        const val EXTRA_TYPE = "extra_type"

        fun newInstance(): MainNewPhotoFragment = MainNewPhotoFragment()
    }
}
