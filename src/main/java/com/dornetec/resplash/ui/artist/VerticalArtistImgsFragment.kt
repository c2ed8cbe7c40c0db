/*
 * Shows the vertical artist images from the same activity-scoped ArtistViewModel, using
 * WallPhotoFragment built with 3. observeEvents hooks the swipe gesture to
 * refreshVerticalArtistImgs and feeds the matching refresh state, network state and paged list
 * into the base class's update methods.
 */
package com.dornetec.resplash.ui.artist

import androidx.lifecycle.Observer
import com.dornetec.resplash.ui.photo.WallPhotoAdapter
import com.dornetec.resplash.ui.photo.WallPhotoFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class VerticalArtistImgsFragment : WallPhotoFragment(3) {

    companion object {
        fun newInstance(): VerticalArtistImgsFragment {
            return VerticalArtistImgsFragment()
        }
    }

    private val sharedViewModel: ArtistViewModel by sharedViewModel()

    /**
     * Built after the superclass constructor has run, so the inherited callback and repository are
     * available. It passes true where the landscape adapter passes false.
     */
    override val pagedListAdapter: WallPhotoAdapter =
        WallPhotoAdapter(itemEventCallback, true, sharedPreferencesRepository)

    override fun observeEvents() {
        sharedViewModel.apply {
            binding.swipeRefreshLayout.setOnRefreshListener { refreshVerticalArtistImgs() }
            getVerticalArtistImgRefreshStateLiveData().observe(viewLifecycleOwner, Observer {
                updateRefreshState(it)
            })
            getVerticalArtistImgNetworkStateLiveData().observe(viewLifecycleOwner, Observer {
                updateNetworkState(it)
            })
            getVerticalArtistImgLiveData().observe(viewLifecycleOwner, Observer {
                updatePagedList(it)
            })
        }
    }
}
