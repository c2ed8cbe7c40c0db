/*
 * Shows a one-column, swipe-to-refresh list of Artist items backed by an ArtistViewModel shared
 * with the host activity. observeEvents ties the swipe gesture to refreshGeneralUser and passes
 * the view model's refresh state, network state and paged list to the base class's update methods.
 * Tapping an item opens ArtistDetailActivity with that artist.
 */
package com.dornetec.resplash.ui.artist

import android.content.Intent
import androidx.lifecycle.Observer
import com.dornetec.resplash.R
import com.dornetec.resplash.data.artist.Artist
import com.dornetec.resplash.ui.base.BaseSwipeRecyclerViewFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

open class GeneralUserListFragment : BaseSwipeRecyclerViewFragment<Artist>() {

    companion object {
        fun newInstance(): GeneralUserListFragment {
            return GeneralUserListFragment()
        }
    }

    private val sharedViewModel: ArtistViewModel by sharedViewModel()
    
    override val spanCount = 1

    /**
     * Declared above pagedListAdapter because Kotlin runs property initializers in order, so the
     * callback must exist before the adapter is built from it.
     */
    val itemEventCallback = object : ArtistListAdapter.ItemEventCallback {
        override fun onMemberClick(artist: Artist) {
            startActivity(Intent(activity, ArtistDetailActivity::class.java).apply {
                // The artist travels in the intent under this key, so any reader of the intent has
                // to use the same string.
                putExtra("extra_artist", artist)
            })
        }
    }

    override val pagedListAdapter: ArtistListAdapter = ArtistListAdapter(itemEventCallback)

    override fun observeEvents() {
        sharedViewModel.apply {
            binding.swipeRefreshLayout.setOnRefreshListener { refreshGeneralUser() }
            // Observing with viewLifecycleOwner ties each observer to the fragment's view, so
            // observers stop when the view is destroyed.
            getGeneralUserRefreshStateLiveData().observe(viewLifecycleOwner, Observer {
                updateRefreshState(it)
            })
            getGeneralUserNetworkStateLiveData().observe(viewLifecycleOwner, Observer {
                updateNetworkState(it)
            })
            getGeneralUserLiveData().observe(viewLifecycleOwner, Observer {
                updatePagedList(it)
            })
        }
    }

    override val emptyStateTitle: String get() = getString(R.string.empty_state_title)

    override val emptyStateSubtitle get() = ""

    override val itemSpacing: Int get() {
        return resources.getDimensionPixelSize(R.dimen.keyline_6)
    }
}
