/*
 * Shows the landscape artist images held by an ArtistViewModel shared with the host activity,
 * using WallPhotoFragment built with 2. observeEvents connects pull-to-refresh to
 * refreshLandscapeArtistImgs and forwards the refresh state, network state and paged list to the
 * base class's update methods.
 */
package com.dornetec.resplash.ui.artist

import androidx.lifecycle.Observer
import com.dornetec.resplash.ui.photo.WallPhotoAdapter
import com.dornetec.resplash.ui.photo.WallPhotoFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class LandscapeArtistImgsFragment : WallPhotoFragment(2) {

    companion object {
        fun newInstance(): LandscapeArtistImgsFragment {
            return LandscapeArtistImgsFragment()
        }
    }

    private val sharedViewModel: ArtistViewModel by sharedViewModel()

    /**
     * This initializer runs after the superclass constructor, so the inherited itemEventCallback
     * and sharedPreferencesRepository are reachable here. It differs from the vertical adapter
     * only by passing false.
     */
    override val pagedListAdapter: WallPhotoAdapter =
        WallPhotoAdapter(itemEventCallback, false, sharedPreferencesRepository)

    override fun observeEvents() {
        sharedViewModel.apply {
            binding.swipeRefreshLayout.setOnRefreshListener { refreshLandscapeArtistImgs() }
            getLandscapeArtistImgRefreshStateLiveData().observe(viewLifecycleOwner, Observer {
                updateRefreshState(it)
            })
            getLandscapeArtistImgNetworkStateLiveData().observe(viewLifecycleOwner, Observer {
                updateNetworkState(it)
            })
            getLandscapeArtistImgLiveData().observe(viewLifecycleOwner, Observer {
                updatePagedList(it)
            })
        }
    }
}
