/*
 * Shows discoverable artists on a swipe-to-refresh screen and lets the user add or remove them for
 * auto wallpaper. The ViewModel is obtained with Koin's sharedViewModel, so fragments of the same
 * activity share one selection and one listing. observeEvents connects the refresh gesture and the
 * three listing LiveData to the base class's update methods. onViewCreated pushes the selected ids
 * into the adapter so rows show their current state. Item callbacks open the artist detail screen
 * or build and store AutoWallpaperArtist records.
 */
package com.dornetec.resplash.ui.autowallpaper.artists

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.dornetec.resplash.R
import com.dornetec.resplash.data.artist.Artist
import com.dornetec.resplash.data.autowallpaper.model.AutoWallpaperArtist
import com.dornetec.resplash.ui.artist.ArtistDetailActivity
import com.dornetec.resplash.ui.base.BaseSwipeRecyclerViewFragment
import com.dornetec.resplash.util.showSnackBar
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class DiscoverAutoWallpaperArtistListFragment : BaseSwipeRecyclerViewFragment<Artist>() {

    /**
     * Scoped to the host activity rather than this fragment, so its state outlives fragment
     * recreation within that activity.
     */
    private val sharedViewModel: AutoWallpaperArtistViewModel by sharedViewModel()
    override val spanCount = 1

    /**
     * This property must stay declared above pagedListAdapter, because initializers run in order
     * and the adapter captures this object when it is constructed.
     */
    val itemEventCallback = object : DiscoverAutoWallpaperArtistListAdapter.ItemEventCallback {
        override fun onArtistClick(artist: Artist) {
            val intent = Intent(context, ArtistDetailActivity::class.java)
            // The whole Artist goes under the "extra_artist" key, and ArtistDetailActivity must
            // read it back under that same key.
            intent.putExtra("extra_artist", artist)
            startActivity(intent)
        }

        override fun onAddClick(artist: Artist) {
            // pix_id must be non-null, otherwise this throws before anything is added. An artist
            // without photos is added without a cover.
            val id = artist.pix_id!!
            val image_head = artist.image_head
            val username = artist.username
            val photo_cover = artist.photos?.firstOrNull()?.cover
            val type = artist.type
            // The last argument is the current time in milliseconds at the moment of the click.
            val autoWallpaperArtist = AutoWallpaperArtist(id,image_head,username,photo_cover,type,System.currentTimeMillis())
            sharedViewModel.addAutoWallpaperArtist(autoWallpaperArtist)
            // The snackbar appears at once, without waiting for the launched coroutine to store
            // the artist.
            binding.swipeRefreshLayout.showSnackBar(R.string.auto_wallpaper_artist_added)
        }

        override fun onRemoveClick(artist: Artist) {
            // A null pix_id throws here, before anything is removed or any snackbar is shown.
            sharedViewModel.removeAutoWallpaperArtist(artist.pix_id!!)
            binding.swipeRefreshLayout.showSnackBar(R.string.auto_wallpaper_artist_removed)
        }
    }
    override val pagedListAdapter = DiscoverAutoWallpaperArtistListAdapter(itemEventCallback)

    override fun observeEvents() {
        with(sharedViewModel) {
            // A pull gesture re-invokes the listing's refresh. Progress comes back through
            // artistRefreshStateLiveData below.
            binding.swipeRefreshLayout.setOnRefreshListener {
                refreshArtist()
            }
            artistRefreshStateLiveData.observe(
                viewLifecycleOwner,
                Observer { networkState ->
                    updateRefreshState(networkState)
                }
            )
            artistNetworkStateLiveData.observe(
                viewLifecycleOwner,
                Observer { networkState ->
                    updateNetworkState(networkState)
                }
            )
            artistLiveData.observe(
                viewLifecycleOwner,
                Observer { pagedList ->
                    updatePagedList(pagedList)
                }
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each new id list causes a full adapter rebind through setSelectedArtistIds.
        sharedViewModel.selectedAutoWallpaperArtistIds.observe(
            viewLifecycleOwner,
            { pagedListAdapter.setSelectedArtistIds(it) }
        )
    }

    override val emptyStateTitle: String get() = getString(R.string.empty_state_title)

    /**
     * An empty subtitle is returned, so only the title is given for the empty state.
     */
    override val emptyStateSubtitle: String get() = ""

    /**
     * Spacing between items is read from the keyline_7 dimension in pixels each time it is
     * accessed.
     */
    override val itemSpacing: Int get() = resources.getDimensionPixelSize(R.dimen.keyline_7)

    companion object {
        fun newInstance() = DiscoverAutoWallpaperArtistListFragment()
    }
}
