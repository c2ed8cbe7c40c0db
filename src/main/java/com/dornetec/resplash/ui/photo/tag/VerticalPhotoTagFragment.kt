/*
 * Shows the portrait results for one tag in a three-column list. It reads the tag name from its
 * arguments and hands it to the activity-scoped TagPhotoViewModel before observing that model's
 * list, refresh state and network state.
 */
package com.dornetec.resplash.ui.photo.tag

import com.dornetec.resplash.ui.photo.WallPhotoAdapter
import com.dornetec.resplash.ui.photo.WallPhotoFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The portrait page of PhotoTagActivity: the photos of type "ve" whose tags match the tag name.
 */
class VerticalPhotoTagFragment : WallPhotoFragment(3) {

    private val sharedViewModel: TagPhotoViewModel by sharedViewModel()

    override val pagedListAdapter =
        WallPhotoAdapter(itemEventCallback, true, sharedPreferencesRepository)

    override fun observeEvents() {
        // Set before the observers below, so the list they receive belongs to this tag; a missing
        // key yields an empty query.
        sharedViewModel.updateAITagQuery(arguments?.getString(LandscapePhotoTagFragment.EXTRA_TAG_NAME, "")!!)
        binding.swipeRefreshLayout.isEnabled = false
        sharedViewModel.aITagPhotosRefreshStateLiveData.observe(viewLifecycleOwner) {
            updateRefreshState(it)
        }
        sharedViewModel.aITagPhotosNetworkStateLiveData.observe(viewLifecycleOwner) {
            updateNetworkState(it)
        }
        sharedViewModel.aITagPhotosLiveData.observe(viewLifecycleOwner) {
            updatePagedList(it)
        }
    }

    companion object {
        fun newInstance() = VerticalPhotoTagFragment()
    }
}
