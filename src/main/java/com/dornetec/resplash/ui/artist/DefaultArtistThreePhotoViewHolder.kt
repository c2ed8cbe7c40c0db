/*
 * Binds one artist row that shows a name, avatar, type label and three photo thumbnails, and sends
 * every tap on the row or its three images to the adapter callback's onMemberClick for that
 * artist.
 */
package com.dornetec.resplash.ui.artist

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import by.kirich1409.viewbindingdelegate.viewBinding

import com.dornetec.resplash.R
import com.dornetec.resplash.data.artist.Artist
import com.dornetec.resplash.databinding.ItemUserThreeImgBinding
import com.dornetec.resplash.util.loadArtistIcon
import com.dornetec.resplash.util.loadDuiPhotoThumbnail

class DefaultArtistThreePhotoViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {

    private val binding: ItemUserThreeImgBinding by viewBinding(ItemUserThreeImgBinding::class.java)

    /**
     * When artist is null, the view is left untouched and no click listeners are set.
     */
    fun bind(artist: Artist?, callback: ArtistListAdapter.ItemEventCallback) {
        binding.apply {
            artist?.let {
                itemView.apply {
                    fullNameTextView.text = it.username
                    userImageView.loadArtistIcon(it.image_head)
                    // Needs at least three photos, and each of the first three must have non-null
                    // largeCover and cover or the !! throws. With fewer photos this block is
                    // skipped, and the images and cards keep whatever state they already had.
                    if (it.photos != null && it.photos.size > 2) {
                        photoOneImageView.loadDuiPhotoThumbnail(
                            it.photos[0].largeCover!!,
                            it.photos[0].cover!!,
                            "#ffffff",
                        )
                        photoTwoImageView.loadDuiPhotoThumbnail(
                            it.photos[1].largeCover!!,
                            it.photos[1].cover!!,
                            "#ffffff",
                        )
                        photoThreeImageView.loadDuiPhotoThumbnail(
                            it.photos[2].largeCover!!,
                            it.photos[2].cover!!,
                            "#ffffff",
                        )
                        photoOneCardView.visibility = View.VISIBLE
                        photoTwoCardView.visibility = View.VISIBLE
                        photoThreeCardView.visibility = View.VISIBLE
                    }
                    // Visibility is reset before the type check because the else branch hides the
                    // label, and a row reused for another artist must show it again.
                    usernameTextView.visibility = View.VISIBLE
                    // For example, type "general" shows the general_user text, while a null or any
                    // other type hides the label.
                    when (it.type) {
                        "artist" -> usernameTextView.text = context.getText(R.string.comic_artist)
                        "general" -> usernameTextView.text = context.getText(R.string.general_user)
                        else -> usernameTextView.visibility = View.GONE
                    }
                }
                // Every listener passes the same artist, so a tap on the row or on any photo opens
                // the same member.
                itemView.setOnClickListener { _ ->
                    callback.onMemberClick(it)
                }
                photoOneImageView.setOnClickListener { _ ->
                    callback.onMemberClick(it)
                }
                photoTwoImageView.setOnClickListener { _ ->
                    callback.onMemberClick(it)
                }
                photoThreeImageView.setOnClickListener { _ ->
                    callback.onMemberClick(it)
                }
            }
        }
    }

}
