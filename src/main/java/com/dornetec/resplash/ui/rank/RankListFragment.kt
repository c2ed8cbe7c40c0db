/*
 * Shows the rank list as a single-column, swipe-to-refresh paged list and opens a detail screen
 * when a rank or one of its images is tapped. Data, paging network state and refresh state come
 * from a RankViewModel shared with the host activity, and observeEvents routes each emission into
 * the base class's update methods.
 */
package com.dornetec.resplash.ui.rank

import android.content.Intent
import androidx.lifecycle.Observer
import com.dornetec.resplash.R
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.data.rank.Rank
import com.dornetec.resplash.ui.base.BaseSwipeRecyclerViewFragment
import com.dornetec.resplash.ui.photo.detail.DuiPhotoDetailActivity
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class RankListFragment : BaseSwipeRecyclerViewFragment<Rank>() {

    /**
     * Koin's sharedViewModel scopes this to the host activity, so every fragment there that asks
     * for it gets the same instance.
     */
    private val sharedViewModel: RankViewModel by sharedViewModel()

    override val spanCount = 1

    override val itemSpacing: Int
        get() = resources.getDimensionPixelSize(R.dimen.keyline_5)

    /**
     * Must stay above pagedListAdapter, because initializers run in declaration order and the
     * adapter would otherwise receive a null callback.
     */
    val itemEventCallback = object : RankListAdapter.ItemEventCallback {
        override fun onRankClick(rank: Rank) {
            val intent = Intent(context, RankDetailActivity::class.java).apply {
                // Rank is passed as an extra, so it must be Parcelable or Serializable.
                putExtra("extra_rank", rank)
            }
            startActivity(intent)
        }
        override fun onRankImgClick(photo: WallPhoto) {
            val intent = Intent(context, DuiPhotoDetailActivity::class.java).apply {
                putExtra("extra_photo", photo)
                putExtra("extra_photo_id", photo.id)
            }
            startActivity(intent)
        }
    }

    override val pagedListAdapter = RankListAdapter(itemEventCallback)

    override fun observeEvents() {

        with (sharedViewModel) {

            binding.swipeRefreshLayout.setOnRefreshListener {
                refreshRank()
            }

            // Observers are bound to viewLifecycleOwner, so they are dropped when the view is
            // destroyed rather than when the fragment is.
            rankRefreshStateLiveData.observe(viewLifecycleOwner, Observer {
                updateRefreshState(it)
            })

            rankNetworkStateLiveData.observe(viewLifecycleOwner, Observer {
                updateNetworkState(it)
            })

            rankLiveData.observe(viewLifecycleOwner, Observer {
                updatePagedList(it)
            })
        }
    }

    override val emptyStateTitle: String
        get() = getString(R.string.empty_state_title)

    override val emptyStateSubtitle: String
        get() = ""

    companion object {
        fun newInstance() = RankListFragment()
    }
}
