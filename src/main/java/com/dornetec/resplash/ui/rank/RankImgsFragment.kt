/*
 * Shows rank photos in a three-column grid. It reuses WallPhotoFragment's list and state handling
 * but takes its data from the RankViewModel shared with the host activity. observeEvents connects
 * pull-to-refresh to refreshRankImgs and passes refresh state, network state and paged photos to
 * the base class's update methods.
 */
package com.dornetec.resplash.ui.rank

import com.dornetec.resplash.ui.photo.WallPhotoAdapter
import com.dornetec.resplash.ui.photo.WallPhotoFragment

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class RankImgsFragment : WallPhotoFragment(spanCount = 3) {

    /**
     * Scoped to the activity, so it is the instance RankDetailActivity already asked to load the
     * rank's images.
     */
    private val sharedViewModel: RankViewModel by sharedViewModel()

    /**
     * Built when the fragment is constructed, from the base class's itemEventCallback and
     * sharedPreferencesRepository.
     */
    override val pagedListAdapter: WallPhotoAdapter = WallPhotoAdapter(itemEventCallback, isVertical = true, sharedPreferencesRepository)

    override fun observeEvents() {

        with(sharedViewModel) {
            binding.swipeRefreshLayout.setOnRefreshListener {
                refreshRankImgs()
            }

            // Observers tied to viewLifecycleOwner are removed when the view is destroyed, so a
            // recreated view does not add duplicates.
            rankImgRefreshStateLiveData.observe(viewLifecycleOwner) { refreshState ->
                updateRefreshState(refreshState)
            }
            rankImgNetworkStateLiveData.observe(viewLifecycleOwner) { networkState ->
                updateNetworkState(networkState)
            }
            rankImgLiveData.observe(viewLifecycleOwner) { wallPhotos ->
                updatePagedList(wallPhotos)
            }
        }
    }

    companion object {
        fun newInstance(): RankImgsFragment {
            return RankImgsFragment()
        }
    }

}
