/*
 * Shows the user's liked landscape photos in the WallPhotoFragment list, fed by a UserViewModel
 * shared with the host activity. observeEvents connects pull-to-refresh to the view model's
 * refresh call. It also passes the refresh state, the network state and the paged list to the base
 * fragment's update methods.
 */
package com.dornetec.resplash.ui.photo.user.liked

import com.dornetec.resplash.ui.photo.WallPhotoAdapter
import com.dornetec.resplash.ui.photo.WallPhotoFragment
import com.dornetec.resplash.ui.user.UserViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class LandscapeLikeFragment : WallPhotoFragment(2) {
    
    /**
     * Scoped to the activity, so sibling fragments in the same activity get the same instance and
     * its data.
     */
    private val sharedViewModel: UserViewModel by sharedViewModel()

    override val pagedListAdapter =
        WallPhotoAdapter(itemEventCallback, false, sharedPreferencesRepository)

    override fun observeEvents() {
        binding.swipeRefreshLayout.setOnRefreshListener {
            sharedViewModel.refreshUserLikeLANDSCAPEPhoto()
        }

        // Observers are bound to viewLifecycleOwner, so they are removed when the view is
        // destroyed and are not stacked when it is recreated.
        sharedViewModel.userLikeLANDSCAPEPhotoRefreshStateLiveData.observe(viewLifecycleOwner) {
            updateRefreshState(it)
        }
        sharedViewModel.userLikeLANDSCAPEPhotoNetworkStateLiveData.observe(viewLifecycleOwner) {
            updateNetworkState(it)
        }
        sharedViewModel.userLikeLANDSCAPEPhotoLiveData.observe(viewLifecycleOwner) {
            updatePagedList(it)
        }
    }

    companion object {
        const val EXTRA_TYPE = "extra_type"
        fun newInstance() = LandscapeLikeFragment()
    }
}
