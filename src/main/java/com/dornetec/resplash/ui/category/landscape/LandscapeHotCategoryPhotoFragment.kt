/*
 * Shows the hot photos of one landscape category in a two-column wall grid built on
 * WallPhotoFragment. A CategoryViewModel shared with the host activity holds the data.
 * observeEvents starts the listing for the category id taken from arguments, hands pull-to-refresh
 * to the view model, and routes its refresh state, network state and paged list into the base
 * class's update methods.
 */
package com.dornetec.resplash.ui.category.landscape

import com.dornetec.resplash.ui.category.CategoryViewModel
import com.dornetec.resplash.ui.photo.WallPhotoAdapter
import com.dornetec.resplash.ui.photo.WallPhotoFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class LandscapeHotCategoryPhotoFragment : WallPhotoFragment(spanCount = 2) {

    companion object {
        const val EXTRA_TYPE = "extra_type"

        const val EXTRA_CID = "extra_cid"

        fun newInstance(): LandscapeHotCategoryPhotoFragment {
            return LandscapeHotCategoryPhotoFragment()
        }
    }

    /**
     * Koin's sharedViewModel scopes this to the activity, so sibling fragments get the same
     * instance; the hot-specific LiveData fields keep this listing apart.
     */
    private val sharedViewModel: CategoryViewModel by sharedViewModel()

    override val pagedListAdapter: WallPhotoAdapter =
        WallPhotoAdapter(
            itemEventCallback,
            false,
            sharedPreferencesRepository
        )

    override fun observeEvents() {
        // The listing starts before the observers below subscribe. A missing EXTRA_CID falls back
        // to the default string, but with no arguments bundle at all the !! throws.
        sharedViewModel.getHotLandscapeCategoryPhotoListings(arguments?.getString(EXTRA_CID, "000000")!!)

        binding.swipeRefreshLayout.setOnRefreshListener {
            sharedViewModel.refreshHotLandscapeCategoryPhotos()
        }

        sharedViewModel.hotLandscapeCategoryPhotosRefreshStateLiveData.observe(viewLifecycleOwner) {
            updateRefreshState(it)
        }

        sharedViewModel.hotLandscapeCategoryPhotosNetworkStateLiveData.observe(viewLifecycleOwner) {
            updateNetworkState(it)
        }

        sharedViewModel.hotLandscapeCategoryPhotosLiveData.observe(viewLifecycleOwner) {
            updatePagedList(it)
        }
    }
}
