/*
 * Shows the signed-in user's collected landscape photos in two columns. Everything comes from the
 * UserViewModel that the hosting activity owns, so the list, its paging state and its refresh live
 * there and outlast a rebuild of this fragment's view.
 */
package com.dornetec.resplash.ui.photo.user.collected

import com.dornetec.resplash.ui.photo.WallPhotoAdapter
import com.dornetec.resplash.ui.photo.WallPhotoFragment
import com.dornetec.resplash.ui.user.UserViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The landscape twin of VerticalCollectedFragment: the signed-in user's collected landscape photos.
 */
class LandscapeCollectedFragment : WallPhotoFragment(2) {

    companion object {
        fun newInstance() = LandscapeCollectedFragment()
    }

    private val sharedViewModel: UserViewModel by sharedViewModel()

    override val pagedListAdapter = WallPhotoAdapter(itemEventCallback, false, sharedPreferencesRepository)

    override fun observeEvents() {
        // A pull triggers the landscape collection's refresh in the view model; the spinner then
        // follows the refresh state observed below.
        binding.swipeRefreshLayout.setOnRefreshListener { sharedViewModel.refreshUserCollectLANDSCAPEPhoto() }
        sharedViewModel.userCollectLANDSCAPEPhotoRefreshStateLiveData.observe(viewLifecycleOwner, ::updateRefreshState)
        sharedViewModel.userCollectLANDSCAPEPhotoNetworkStateLiveData.observe(viewLifecycleOwner, ::updateNetworkState)
        sharedViewModel.userCollectLANDSCAPEPhotoLiveData.observe(viewLifecycleOwner, ::updatePagedList)
    }
}
