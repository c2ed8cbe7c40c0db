/*
 * Shows one tag's landscape photos in a wall-photo list, fed by a TagPhotoViewModel shared at
 * activity scope with the other tag page. observeEvents first posts the tag name from the
 * arguments as the landscape query. It then routes the view model's refresh state, network state
 * and paged list into the base fragment's update methods.
 */
package com.dornetec.resplash.ui.photo.tag

import com.dornetec.resplash.ui.photo.WallPhotoAdapter
import com.dornetec.resplash.ui.photo.WallPhotoFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class LandscapePhotoTagFragment : WallPhotoFragment(2) {

    private val sharedViewModel: TagPhotoViewModel by sharedViewModel()

    override val pagedListAdapter =
        WallPhotoAdapter(itemEventCallback, isVertical = false, sharedPreferencesRepository)

    override fun observeEvents() {
        // A missing key yields "", which the view model maps to no listing, so no list ever
        // arrives; null arguments throw through !!.
        sharedViewModel.updateLandscapeTagQuery(arguments?.getString(EXTRA_TAG_NAME, "")!!)
        binding.swipeRefreshLayout.isEnabled = false
        sharedViewModel.landscapeTagPhotosRefreshStateLiveData.observe(viewLifecycleOwner) {
            updateRefreshState(it)
        }
        sharedViewModel.landscapeTagPhotosNetworkStateLiveData.observe(viewLifecycleOwner) {
            updateNetworkState(it)
        }
        sharedViewModel.landscapeTagPhotosLiveData.observe(viewLifecycleOwner) {
            updatePagedList(it)
        }
    }

    companion object {
        const val EXTRA_TAG_NAME = "extra_tag_name"
        const val EXTRA_TYPE = "extra_type"
        const val EXTRA_CID = "extra_cid"

        fun newInstance() =
            LandscapePhotoTagFragment()
    }
}
