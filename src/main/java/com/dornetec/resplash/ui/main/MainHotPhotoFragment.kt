/*
 * Shows the hot photo feed in a WallPhotoFragment grid, reading everything from the MainViewModel
 * shared with the hosting activity. A swipe asks the view model to refresh. The refresh state,
 * network state and paged list it publishes are each passed to the base class update method of the
 * same kind. Item spacing is taken from a dimension resource.
 */
package com.dornetec.resplash.ui.main

import com.dornetec.resplash.R
import com.dornetec.resplash.ui.photo.WallPhotoAdapter
import com.dornetec.resplash.ui.photo.WallPhotoFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class MainHotPhotoFragment : WallPhotoFragment(3) {

    /**
     * The view model is resolved from the activity scope, so this fragment and its siblings share
     * one instance and its loaded lists.
     */
    private val sharedViewModel by sharedViewModel<MainViewModel>()

    override val pagedListAdapter = WallPhotoAdapter(itemEventCallback, true, sharedPreferencesRepository)

    override fun observeEvents() {
        // The swipe only calls the view model; what it loads reaches the screen through the three
        // observers below.
        binding.swipeRefreshLayout.setOnRefreshListener { sharedViewModel.refreshHotPhotos() }

        sharedViewModel.hotPhotosRefreshStateLiveData.observe(viewLifecycleOwner) {
            updateRefreshState(it)
        }

        sharedViewModel.hotPhotosNetworkStateLiveData.observe(viewLifecycleOwner) {
            updateNetworkState(it)
        }

        sharedViewModel.hotPhotosLiveData.observe(viewLifecycleOwner) {
            updatePagedList(it)
        }
    }

    /**
     * A getter, not a stored value, so the keyline_3 dimension is read on every access and needs
     * the fragment attached to a context.
     */
    override val itemSpacing get() = resources.getDimensionPixelSize(R.dimen.keyline_3)

    companion object {
        const val EXTRA_CID = "extra_cid"
        const val EXTRA_TYPE = "extra_type"

        fun newInstance(): MainHotPhotoFragment = MainHotPhotoFragment()
    }
}
