/*
 * Shows the newest photos of one landscape category in a two-column wall grid built on
 * WallPhotoFragment. Its data lives in an activity-scoped CategoryViewModel. observeEvents loads
 * the listing for the category id from arguments, sends swipe-to-refresh to the view model, and
 * pipes the refresh state, network state and paged list back into the base class's update methods.
 */
package com.dornetec.resplash.ui.category.landscape

import com.dornetec.resplash.ui.category.CategoryViewModel
import com.dornetec.resplash.ui.photo.WallPhotoAdapter
import com.dornetec.resplash.ui.photo.WallPhotoFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class LandscapeNewCategoryPhotoFragment : WallPhotoFragment(spanCount = 2) {

    companion object {
        const val EXTRA_TYPE = "extra_type"

        const val EXTRA_CID = "extra_cid"

        fun newInstance(): LandscapeNewCategoryPhotoFragment {
            return LandscapeNewCategoryPhotoFragment()
        }
    }

    /**
     * This is the same activity-scoped instance the hot fragment uses; the new-specific LiveData
     * fields keep the two listings from overwriting each other.
     */
    private val sharedViewModel: CategoryViewModel by sharedViewModel()

    override val pagedListAdapter: WallPhotoAdapter =
        WallPhotoAdapter(
            itemEventCallback,
            false,
            sharedPreferencesRepository
        )

    override fun observeEvents() {
        // The listing is requested before the observers subscribe. Without an EXTRA_CID the
        // default string is used, and with a null arguments bundle the !! throws.
        sharedViewModel.getNewLandscapeCategoryPhotoListings(arguments?.getString(EXTRA_CID, "000000")!!)

        binding.swipeRefreshLayout.setOnRefreshListener {
            sharedViewModel.refreshNewLandscapeCategoryPhotos()
        }

        sharedViewModel.newLandscapeCategoryPhotosRefreshStateLiveData.observe(viewLifecycleOwner) {
            updateRefreshState(it)
        }

        sharedViewModel.newLandscapeCategoryPhotosNetworkStateLiveData.observe(viewLifecycleOwner) {
            updateNetworkState(it)
        }

        sharedViewModel.newLandscapeCategoryPhotosLiveData.observe(viewLifecycleOwner) {
            updatePagedList(it)
        }
    }
}
