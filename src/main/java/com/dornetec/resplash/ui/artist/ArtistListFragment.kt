/*
 * Artist list screen built on the swipe-refresh recycler base. It supplies the adapter, a single
 * column, item spacing and the empty-state texts. observeEvents then connects the view model to
 * the UI: pull-to-refresh calls refreshArtist, and three LiveData streams feed refresh state,
 * network state and paged lists into the base class's update methods. These streams are observed
 * with the view lifecycle, so they stop when the view is destroyed.
 */
package com.dornetec.resplash.ui.artist

import android.content.Intent
import androidx.lifecycle.Observer
import com.dornetec.resplash.R
import com.dornetec.resplash.data.artist.Artist
import com.dornetec.resplash.ui.base.BaseSwipeRecyclerViewFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

open class ArtistListFragment : BaseSwipeRecyclerViewFragment<Artist>() {
    /**
     * Resolves to the host activity's ArtistViewModel, the same instance that ArtistListActivity
     * holds.
     */
    private val sharedViewModel: ArtistViewModel by sharedViewModel()
    val itemEventCallback = object : ArtistListAdapter.ItemEventCallback {
        override fun onMemberClick(artist: Artist) {
            startActivity(
                Intent(activity, ArtistDetailActivity::class.java).apply {
                    // The clicked artist travels as an Intent extra under the extra_artist key.
                    putExtra("extra_artist", artist)
                }
            )
        }
    }
    override val pagedListAdapter: ArtistListAdapter = ArtistListAdapter(itemEventCallback)
    override val spanCount = 1
    override val emptyStateTitle: String get() = getString(R.string.empty_state_title)
    override val emptyStateSubtitle: String get() = ""
    override val itemSpacing: Int get() = resources.getDimensionPixelSize(R.dimen.keyline_6)

    override fun observeEvents() {
        binding.swipeRefreshLayout.setOnRefreshListener {
            sharedViewModel.refreshArtist()
        }

        sharedViewModel.getArtistRefreshStateLiveData().observe(
            viewLifecycleOwner,
            Observer { networkState ->
                updateRefreshState(networkState)
            }
        )

        sharedViewModel.getArtistNetworkStateLiveData().observe(
            viewLifecycleOwner,
            Observer { networkState ->
                updateNetworkState(networkState)
            }
        )

        sharedViewModel.getArtistLiveData().observe(
            viewLifecycleOwner,
            Observer { list ->
                updatePagedList(list)
            }
        )
    }

    companion object {
        fun newInstance(): ArtistListFragment {
            return ArtistListFragment()
        }
    }
}
