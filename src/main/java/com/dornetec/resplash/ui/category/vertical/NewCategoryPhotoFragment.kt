/*
 * Shows a paged grid of one category's newest photos. It mirrors the hot-photo fragment but uses
 * the model's new-photo listing, refresh call and LiveData streams. observeEvents takes the
 * category id from the arguments, starts the listing and routes refresh, network and page updates
 * to the base fragment's methods.
 */
package com.dornetec.resplash.ui.category.vertical

import com.dornetec.resplash.ui.category.CategoryViewModel
import com.dornetec.resplash.ui.photo.WallPhotoAdapter
import com.dornetec.resplash.ui.photo.WallPhotoFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class NewCategoryPhotoFragment : WallPhotoFragment(3) {

    /**
     * Koin's sharedViewModel gives the activity-scoped instance, shared with other fragments of
     * that activity.
     */
    private val sharedViewModel: CategoryViewModel by sharedViewModel()

    override val pagedListAdapter: WallPhotoAdapter =
        WallPhotoAdapter(itemEventCallback, true, sharedPreferencesRepository)

    override fun observeEvents() {

        // If EXTRA_CID is absent the default id is used, but missing arguments throw.
        val cid = arguments?.getString(EXTRA_CID, "000000")!!

        sharedViewModel.getNewCategoryPhotoListings(cid)

        binding.swipeRefreshLayout.setOnRefreshListener {
            sharedViewModel.refreshNewCategoryPhotos()
        }

        sharedViewModel.newCategoryPhotosRefreshStateLiveData.observe(viewLifecycleOwner) {
            updateRefreshState(it)
        }

        sharedViewModel.newCategoryPhotosNetworkStateLiveData.observe(viewLifecycleOwner) {
            updateNetworkState(it)
        }

        // Each new paged list from the model replaces the adapter's current list.
        sharedViewModel.newCategoryPhotosLiveData.observe(viewLifecycleOwner) {
            updatePagedList(it)
        }
    }

    companion object {
        const val EXTRA_CID = "extra_cid"
        const val EXTRA_TYPE = "extra_type"
        fun newInstance() = NewCategoryPhotoFragment()
    }
}
