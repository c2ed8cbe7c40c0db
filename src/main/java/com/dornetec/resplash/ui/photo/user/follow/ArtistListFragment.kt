/*
 * Lists artists from the activity-scoped UserViewModel in a single-column paged list with
 * pull-to-refresh. Tapping an artist opens ArtistDetailActivity with that artist attached.
 * observeEvents binds the view model's refresh state, network state and paged artist list to the
 * base fragment's update methods, and a swipe calls refreshArtist.
 */
package com.dornetec.resplash.ui.photo.user.follow

import android.content.Intent

import com.dornetec.resplash.R
import com.dornetec.resplash.data.artist.Artist
import com.dornetec.resplash.ui.artist.ArtistDetailActivity
import com.dornetec.resplash.ui.artist.ArtistListAdapter
import com.dornetec.resplash.ui.base.BaseSwipeRecyclerViewFragment
import com.dornetec.resplash.ui.user.UserViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

open class ArtistListFragment : BaseSwipeRecyclerViewFragment<Artist>() {

    companion object {
        fun newInstance() = ArtistListFragment()
    }

    private val sharedViewModel: UserViewModel by sharedViewModel()

    /**
     * One column, so each artist fills a full row.
     */
    override val spanCount: Int = 1

    /**
     * Declared above pagedListAdapter because Kotlin runs property initializers top to bottom and
     * the adapter receives this callback when it is constructed.
     */
    val itemEventCallback =
        object : ArtistListAdapter.ItemEventCallback {
            override fun onMemberClick(artist: Artist) {
                // The artist goes under the key extra_artist, which the detail screen must read
                // with the same key; this putExtra overload compiles only because Artist is
                // Parcelable or Serializable.
                val intent = Intent(activity, ArtistDetailActivity::class.java).apply {
                    putExtra("extra_artist", artist)
                }
                startActivity(intent)
            }
        }

    override val pagedListAdapter = ArtistListAdapter(itemEventCallback)

    override val emptyStateTitle: String
        get() = getString(R.string.empty_state_title)

    override val emptyStateSubtitle: String
        get() = ""

    /**
     * Read from resources on every access, so it gives the keyline_6 dimension in pixels for the
     * current configuration.
     */
    override val itemSpacing: Int
        get() = resources.getDimensionPixelSize(R.dimen.keyline_6)

    /**
     * Observing with viewLifecycleOwner ties each observer to the view's lifetime, so recreating
     * the view does not stack observers.
     */
    override fun observeEvents() {
        binding.swipeRefreshLayout.setOnRefreshListener { sharedViewModel.refreshArtist() }
        sharedViewModel.artistRefreshStateLiveData.observe(viewLifecycleOwner, ::updateRefreshState)
        sharedViewModel.artistNetworkStateLiveData.observe(viewLifecycleOwner, ::updateNetworkState)
        sharedViewModel.artistLiveData.observe(viewLifecycleOwner, ::updatePagedList)
    }
}
