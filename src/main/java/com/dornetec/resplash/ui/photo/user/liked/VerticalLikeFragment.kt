/*
 * Displays the liked vertical photos from the activity-scoped UserViewModel through a
 * WallPhotoAdapter, and swipe-to-refresh asks that view model to reload them.
 */
package com.dornetec.resplash.ui.photo.user.liked

import com.dornetec.resplash.ui.photo.WallPhotoAdapter
import com.dornetec.resplash.ui.photo.WallPhotoFragment
import com.dornetec.resplash.ui.user.UserViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class VerticalLikeFragment : WallPhotoFragment(3) {

    companion object {
        const val EXTRA_TYPE = "extra_type"

        fun newInstance(): VerticalLikeFragment {
            return VerticalLikeFragment()
        }
    }

    /**
     * sharedViewModel resolves the instance owned by the host activity, so this state is shared
     * with other fragments of the same activity.
     */
    private val sharedViewModel by sharedViewModel<UserViewModel>()

    override val pagedListAdapter =
        WallPhotoAdapter(itemEventCallback, true, sharedPreferencesRepository)

    override fun observeEvents() {
        binding.swipeRefreshLayout.setOnRefreshListener { sharedViewModel.refreshUserLikeVERTICALPhoto() }
        // Observers are bound to viewLifecycleOwner, so they detach when the fragment's view is
        // destroyed while the view model keeps its data.
        sharedViewModel.userLikeVERTICALPhotoRefreshStateLiveData.observe(viewLifecycleOwner, ::updateRefreshState)
        sharedViewModel.userLikeVERTICALPhotoNetworkStateLiveData.observe(viewLifecycleOwner, ::updateNetworkState)
        sharedViewModel.userLikeVERTICALPhotoLiveData.observe(viewLifecycleOwner, ::updatePagedList)
    }
}
