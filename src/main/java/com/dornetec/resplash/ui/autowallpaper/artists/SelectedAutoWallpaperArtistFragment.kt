/*
 * Shows the currently selected auto-wallpaper artists as a list. The list is backed by a view
 * model that Koin shares with the hosting activity, so other screens work on the same selection.
 * onViewCreated sets up the adapter, then observes two things from the view model: the selected
 * list and its count. The count alone decides whether the empty state or the list is visible. Row
 * events come back through the adapter callback: a card tap opens the artist detail screen, and
 * the remove button drops the artist from the shared selection.
 */
package com.dornetec.resplash.ui.autowallpaper.artists

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.data.artist.Artist
import com.dornetec.resplash.data.autowallpaper.model.AutoWallpaperArtist
import com.dornetec.resplash.databinding.FragmentSelectedAutoWallpaperCollectionBinding
import com.dornetec.resplash.ui.artist.ArtistDetailActivity
import com.dornetec.resplash.ui.base.BaseFragment
import com.dornetec.resplash.ui.widget.recyclerview.SpacingItemDecoration
import com.dornetec.resplash.util.showSnackBar
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SelectedAutoWallpaperArtistFragment : BaseFragment(), AutoWallpaperArtistListAdapter.ItemEventCallback {

    override val layoutId: Int = R.layout.fragment_selected_auto_wallpaper_collection

    /**
     * Binds to the view already created from layoutId instead of inflating a new one.
     */
    private val binding: FragmentSelectedAutoWallpaperCollectionBinding by viewBinding(CreateMethod.BIND)
    private val sharedViewModel: AutoWallpaperArtistViewModel by sharedViewModel()

    companion object {
        fun newInstance() = SelectedAutoWallpaperArtistFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val selectedArtistAdapter = AutoWallpaperArtistListAdapter(
            AutoWallpaperArtistListAdapter.ItemType.SELECTED,
            this
        )
        with(binding) {
            recyclerView.adapter = selectedArtistAdapter
            recyclerView.addItemDecoration(
                SpacingItemDecoration(
                    recyclerView.context,
                    R.dimen.keyline_7
                )
            )
            recyclerView.layoutManager =
                LinearLayoutManager(recyclerView.context)
        }

        with(sharedViewModel) {
            selectedAutoWallpaperArtists.observe(viewLifecycleOwner) { selectedArtists ->
                selectedArtistAdapter.submitList(selectedArtists)
            }
            // A count of 0 shows the empty state and hides the list, while 3 does the reverse.
            // List contents and visibility are updated by separate observers, so they change
            // independently.
            numArtistsLiveData.observe(viewLifecycleOwner) { numOfSelectedArtists ->
                binding.emptyStateLayout.root.isVisible = numOfSelectedArtists == 0
                binding.recyclerView.isGone = numOfSelectedArtists == 0
            }
        }

        setEmptyStateText()
    }

    private fun setEmptyStateText() {
        binding.emptyStateLayout.emptyErrorStateTitle.text = getString(R.string.empty_state_title)
        binding.emptyStateLayout.emptyErrorStateSubtitle.text =
            getString(R.string.auto_wallpaper_no_selected_artist)
    }

    override fun onArtistClick(autoWallpaperArtist: AutoWallpaperArtist) {
        // The extra is an Artist built from the entry's pix_id, user_name, heard_image and type,
        // with null as its fifth argument.
        startActivity(Intent(context, ArtistDetailActivity::class.java).apply {
            putExtra(
                "extra_artist",
                Artist(
                    autoWallpaperArtist.pix_id,
                    autoWallpaperArtist.user_name,
                    autoWallpaperArtist.heard_image,
                    autoWallpaperArtist.type,
                    null
                )
            )
        })
    }

    /**
     * Rows in this list only offer removal, so add events are ignored here.
     */
    override fun onAddClick(artist: AutoWallpaperArtist) {}

    override fun onRemoveClick(artist: AutoWallpaperArtist) {
        // The snack bar appears right after the request. The list itself changes only when
        // selectedAutoWallpaperArtists emits again.
        sharedViewModel.removeAutoWallpaperArtist(artist.pix_id)
        binding.recyclerView.showSnackBar(R.string.auto_wallpaper_artist_removed)
    }
}
