/*
 * Binds one artist row with avatar, name, type label and a single photo thumbnail, and sends taps
 * on the row, avatar, name, photo, label and more-text to the callback's onMemberClick for that
 * artist.
 */
package com.dornetec.resplash.ui.artist

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import by.kirich1409.viewbindingdelegate.viewBinding

import com.dornetec.resplash.R
import com.dornetec.resplash.data.artist.Artist
import com.dornetec.resplash.databinding.ItemPhotoDefaultBinding
import com.dornetec.resplash.util.loadDuiPhotoThumbnail
import com.dornetec.resplash.util.loadProfilePicture

class DefaultArtistsOnePhotoViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {

    private val binding: ItemPhotoDefaultBinding by viewBinding(ItemPhotoDefaultBinding::class.java)

    /**
     * When artist is null, nothing is bound and no listener is set.
     */
    fun bind(artist: Artist?, callback: ArtistListAdapter.ItemEventCallback) {
        binding.apply {
            artist?.let {
                itemView.apply {
                    userImageView.loadProfilePicture(it.image_head)
                    // Falls back to the unknown string when username is null.
                    userTextView.text = it.username ?: context.getString(R.string.unknown)
                    // Only the first photo is used, and it must have non-null largeCover and cover
                    // or the !! throws. With a null or empty list, the photo view gets neither an
                    // image nor a click listener here.
                    if (!it.photos.isNullOrEmpty()) {
                        photoImageView.loadDuiPhotoThumbnail(
                            it.photos[0].largeCover!!,
                            it.photos[0].cover!!,
                            "#ffffff",
                        )
                        photoImageView.setOnClickListener { _ ->
                            callback.onMemberClick(it)
                        }
                    }
                    // Shown first so that a reused row hidden for an unknown type appears again.
                    // "artist" and "general" set their labels, and any other type hides it.
                    usernameTextView.visibility = View.VISIBLE
                    when (it.type) {
                        "artist" -> usernameTextView.text = context.getText(R.string.comic_artist)
                        "general" -> usernameTextView.text = context.getText(R.string.general_user)
                        else -> usernameTextView.visibility = View.GONE
                    }
                }
                // All of these listeners report the same artist, so it does not matter which part
                // of the row is tapped.
                itemView.setOnClickListener { _ ->
                    callback.onMemberClick(it)
                }
                userImageView.setOnClickListener { _ ->
                    callback.onMemberClick(it)
                }
                userTextView.setOnClickListener { _ ->
                    callback.onMemberClick(it)
                }
                imageMoreTextView.setOnClickListener { _ ->
                    callback.onMemberClick(it)
                }
                usernameTextView.setOnClickListener { _ ->
                    callback.onMemberClick(it)
                }
            }
        }
    }

}
