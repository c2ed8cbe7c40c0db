/*
 * Binds one discoverable artist row in a RecyclerView: the artist's name, a fixed subtitle string,
 * a thumbnail from the first photo, and two click targets that report back through the adapter's
 * callback. The add button's icon and its action are both fixed at bind time, from whether the
 * artist's pix_id is in the given selected list.
 */
package com.dornetec.resplash.ui.autowallpaper.artists

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.data.artist.Artist
import com.dornetec.resplash.databinding.ItemAutoWallpaperFeaturedCollectionBinding
import com.dornetec.resplash.util.loadDuiPhotoThumbnail

class DiscoverAutoWallpaperArtistViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {

    private val binding: ItemAutoWallpaperFeaturedCollectionBinding by viewBinding()

    /**
     * Selection state is read once per bind. After an add or remove, the row only changes its icon
     * and action when it is bound again with an updated selectedArtistIds.
     */
    fun bind(
        artist: Artist?,
        selectedArtistIds: List<Int>,
        callback: DiscoverAutoWallpaperArtistListAdapter.ItemEventCallback
    ) {
        if (artist == null) return

        binding.collectionNameTextView.text = artist.username
        binding.userNameTextView.text = binding.userNameTextView.context.getString(R.string.comic_artist)

        // An artist without photos, or whose first photo lacks a cover, shows no image.
        binding.collectionImageView.loadDuiPhotoThumbnail(artist.photos?.firstOrNull())

        binding.collectionCardView.setOnClickListener {
            // Taps on an artist whose pix_id is null are dropped.
            artist.pix_id?.let {
                callback.onArtistClick(artist)
            }
        }

        val isOnSelectedList = selectedArtistIds.contains(artist.pix_id)

        binding.addButton.setImageResource(
            if (isOnSelectedList) {
                R.drawable.ic_remove_circle_outline_24dp
            } else {
                R.drawable.ic_add_circle_outline_24dp
            }
        )

        // Removal also requires a pix_id, but adding does not.
        binding.addButton.setOnClickListener {
            if (isOnSelectedList) {
                artist.pix_id?.let {
                    callback.onRemoveClick(artist)
                }
            } else {
                callback.onAddClick(artist)
            }
        }
    }

}
