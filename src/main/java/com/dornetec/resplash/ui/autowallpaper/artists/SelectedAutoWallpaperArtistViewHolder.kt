/*
 * Binds one row of the selected-artists list: the artist's name, a fixed subtitle, the cover
 * image, and card and remove clicks that pass the row's artist to the adapter callback.
 */
package com.dornetec.resplash.ui.autowallpaper.artists

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.bumptech.glide.Glide
import com.dornetec.resplash.R
import com.dornetec.resplash.data.autowallpaper.model.AutoWallpaperArtist
import com.dornetec.resplash.databinding.ItemAutoWallpaperSelectedCollectionBinding
import com.dornetec.resplash.util.loadDuiPhotoThumbnail

class SelectedAutoWallpaperArtistViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {

    private val binding: ItemAutoWallpaperSelectedCollectionBinding by viewBinding()

    fun bind(
        artist: AutoWallpaperArtist?,
        callback: AutoWallpaperArtistListAdapter.ItemEventCallback
    ) {
        if (artist == null) return

        binding.collectionNameTextView.text = artist.user_name
        binding.userNameTextView.text = itemView.context.getString(R.string.comic_artist)

        // Clearing matters because holders are recycled. A row without a cover would otherwise
        // keep the image of whichever artist it showed before.
        if (artist.cover_photo != null) {
            // The same URL is passed for both image arguments. Without a cover photo, no load
            // starts and the image is cleared.
            binding.collectionImageView.loadDuiPhotoThumbnail(artist.cover_photo,artist.cover_photo,"#ffffff")
        } else Glide.with(binding.collectionImageView).clear(binding.collectionImageView)

        binding.collectionCardView.setOnClickListener {
            // pix_id is used without a null-safe call here, so the let block always runs and every
            // tap is forwarded, unlike the discover row.
            artist.pix_id.let {
                callback.onArtistClick(artist)
            }
        }

        binding.removeButton.setOnClickListener {
            artist.pix_id.let {
                callback.onRemoveClick(artist)
            }
        }
    }

}
