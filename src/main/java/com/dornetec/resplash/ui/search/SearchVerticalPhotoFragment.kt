/*
 * Shows photo search results in WallPhotoFragment's layout by passing the shared SearchViewModel's
 * wall-photo refresh state, network state and paged list into the base update methods. It works
 * like SearchShowcaseFragment but reads the wallPhotos streams.
 */
package com.dornetec.resplash.ui.search

import androidx.lifecycle.Observer
import com.dornetec.resplash.ui.photo.WallPhotoAdapter
import com.dornetec.resplash.ui.photo.WallPhotoFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SearchVerticalPhotoFragment : WallPhotoFragment(3) {

    private val sharedViewModel: SearchViewModel by sharedViewModel()

    override val pagedListAdapter = WallPhotoAdapter(itemEventCallback, true, sharedPreferencesRepository)

    override fun observeEvents() {
        // Turned off inside observeEvents rather than onViewCreated, so it relies on binding
        // already being set when the base class calls this method.
        binding.swipeRefreshLayout.isEnabled = false

        sharedViewModel.wallPhotosRefreshStateLiveData.observe(viewLifecycleOwner, Observer { state ->
            updateRefreshState(state)
        })

        sharedViewModel.wallPhotosNetworkStateLiveData.observe(viewLifecycleOwner, Observer { state ->
            updateNetworkState(state)
        })

        sharedViewModel.wallPhotosLiveData.observe(viewLifecycleOwner, Observer { list ->
            updatePagedList(list)
        })
    }

    companion object {
        const val EXTRA_CID = "extra_cid"
        const val EXTRA_TYPE = "extra_type"

        fun newInstance() = SearchVerticalPhotoFragment()
    }
}
