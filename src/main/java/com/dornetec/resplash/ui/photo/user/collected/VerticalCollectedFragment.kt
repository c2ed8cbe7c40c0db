/*
 * Shows the user's vertical collected photos in the inherited photo wall. A swipe asks the
 * activity-scoped UserViewModel to reload. Its refresh state, network state and paged list are
 * passed to the base fragment's update methods.
 */
package com.dornetec.resplash.ui.photo.user.collected

import com.dornetec.resplash.ui.photo.WallPhotoAdapter
import com.dornetec.resplash.ui.photo.WallPhotoFragment
import com.dornetec.resplash.ui.user.UserViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class VerticalCollectedFragment : WallPhotoFragment(3) {

    companion object {
        const val EXTRA_TYPE = "extra_type"
        fun newInstance() = VerticalCollectedFragment()
    }

    /**
     * Obtained through Koin's sharedViewModel, so this is the activity's instance, shared with any
     * other fragment of the same activity that requests it.
     */
    private val sharedViewModel: UserViewModel by sharedViewModel()


    override val pagedListAdapter = WallPhotoAdapter(itemEventCallback, true, sharedPreferencesRepository)

    /**
     * Observers are bound to viewLifecycleOwner, so they are removed when the view is destroyed
     * and not duplicated when it is recreated.
     */
    override fun observeEvents() {
        // The swipe only requests a reload; the spinner follows the refresh state observed below.
        binding.swipeRefreshLayout.setOnRefreshListener { sharedViewModel.refreshUserCollectVERTICALPhoto() }
        sharedViewModel.userCollectVERTICALPhotoRefreshStateLiveData.observe(viewLifecycleOwner, ::updateRefreshState)
        sharedViewModel.userCollectVERTICALPhotoNetworkStateLiveData.observe(viewLifecycleOwner, ::updateNetworkState)
        sharedViewModel.userCollectVERTICALPhotoLiveData.observe(viewLifecycleOwner, ::updatePagedList)
    }
}
