/*
 * Shows hot landscape photos as a paged list through the WallPhotoFragment base. The data comes
 * from the activity-scoped MainViewModel, so it outlives this page's view. observeEvents links
 * swipe-to-refresh to refreshHotLandscapePhotos. It also forwards the refresh state, network state
 * and paged list streams to the base class update methods.
 */
package com.dornetec.resplash.ui.landscape

import androidx.lifecycle.Observer
import com.dornetec.resplash.R
import com.dornetec.resplash.ui.main.MainViewModel
import com.dornetec.resplash.ui.photo.WallPhotoAdapter
import com.dornetec.resplash.ui.photo.WallPhotoFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class LandscapeHotPhotoFragment() : WallPhotoFragment(2) {

    companion object {
        const val EXTRA_CID = "extra_cid"
        const val EXTRA_TYPE = "extra_type"

        fun newInstance() = LandscapeHotPhotoFragment()
    }

    private val sharedViewModel by sharedViewModel<MainViewModel>()

    override val pagedListAdapter: WallPhotoAdapter =
            WallPhotoAdapter(itemEventCallback, false, sharedPreferencesRepository)

    override val itemSpacing: Int get() = resources.getDimensionPixelSize(R.dimen.keyline)

    override fun observeEvents() {
        binding.swipeRefreshLayout.setOnRefreshListener { sharedViewModel.refreshHotLandscapePhotos() }
        // The observers are bound to viewLifecycleOwner, so they stop when the view is destroyed
        // rather than when the fragment is.
        sharedViewModel.hotLandscapePhotosRefreshStateLiveData.observe(viewLifecycleOwner, Observer { networkState -> updateRefreshState(networkState) })
        sharedViewModel.hotLandscapePhotosNetworkStateLiveData.observe(viewLifecycleOwner, Observer { networkState -> updateNetworkState(networkState) })
        sharedViewModel.hotLandscapePhotosLiveData.observe(viewLifecycleOwner, Observer { pagedList -> updatePagedList(pagedList) })
    }
}
