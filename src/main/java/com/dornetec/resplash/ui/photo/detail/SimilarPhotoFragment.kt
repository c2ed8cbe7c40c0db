/*
 * Shows photos similar to one photo id in the wall photo grid, with pull-to-refresh turned off.
 * The list comes from the view model shared with the hosting activity, and each list it delivers
 * also sets both the refresh state and the network state to success.
 */
package com.dornetec.resplash.ui.photo.detail

import com.dornetec.resplash.ui.photo.WallPhotoAdapter
import com.dornetec.resplash.ui.photo.WallPhotoFragment
import com.dornetec.resplash.util.NetworkState
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SimilarPhotoFragment : WallPhotoFragment(3) {
    private val sharedViewModel: WallPhotoDetailViewModel by sharedViewModel()

    override val pagedListAdapter: WallPhotoAdapter = WallPhotoAdapter(itemEventCallback, true, sharedPreferencesRepository)

    override fun observeEvents() {
        binding.swipeRefreshLayout.isEnabled = false
        // With no EXTRA_PHOTO_ID argument, nothing is observed and the grid stays empty.
        arguments?.getString(EXTRA_PHOTO_ID)?.let { id ->
            sharedViewModel.getSimilarCategoryPhoto(id)
                .observe(viewLifecycleOwner) { list ->
                    updatePagedList(list)
                    updateRefreshState(NetworkState.SUCCESS)
                    updateNetworkState(NetworkState.SUCCESS)
                }
        }
    }

    companion object {
        const val EXTRA_PHOTO_ID = "extra_photo_id"

        const val EXTRA_TYPE = "extra_type"

        fun newInstance(): SimilarPhotoFragment {
            return SimilarPhotoFragment()
        }
    }
}
