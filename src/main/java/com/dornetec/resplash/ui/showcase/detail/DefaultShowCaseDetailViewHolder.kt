/*
 * Binds one photo of a showcase on the detail screen: an artist row and the photo itself. The
 * photo is sized to its own aspect ratio before its large cover loads. The holder forwards taps to
 * ShowCaseDetailAdapter's callback. A tap on the artist row sends the artist, if there is one, and
 * a tap on the photo sends the whole WallPhoto.
 */
package com.dornetec.resplash.ui.showcase.detail

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.databinding.ItemShowcasePhotoDetailBinding
import com.dornetec.resplash.util.loadPhotoThumbnail
import com.dornetec.resplash.util.loadUserIcon
import com.dornetec.resplash.util.margin
import com.dornetec.resplash.util.setAspectRatio

class DefaultShowCaseDetailViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {

    private val binding: ItemShowcasePhotoDetailBinding by viewBinding()

    fun bind(wallPhoto: WallPhoto?, callback: ShowCaseDetailAdapter.ItemEventCallback) {
        if (wallPhoto != null) {
            // Adds a bottom margin below each photo; this runs on every bind.
            itemView.margin(bottom = itemView.resources.getDimensionPixelSize(R.dimen.keyline_6))

            binding.userContainer.visibility = View.VISIBLE
            // With no artist, tapping the row does nothing.
            binding.userContainer.setOnClickListener {
                wallPhoto.artist?.let { callback.onUserClick(it) }
            }

            binding.userImageView.loadUserIcon(wallPhoto.artist?.image_head)
            // A missing artist or username falls back to the localized "unknown" string.
            val fullName = wallPhoto.artist?.username ?: itemView.context.getString(R.string.unknown)
            binding.userTextView.text = fullName

            // Setting the ratio first makes the view take its final height before the image
            // arrives; for example, a 4000×6000 photo reserves a height 1.5 times its width.
            binding.showcaseImageView.setAspectRatio(wallPhoto.width, wallPhoto.height)
            binding.showcaseImageView.loadPhotoThumbnail(wallPhoto.largeCover!!, "#FFFFFF")

            binding.showcaseImageView.setOnClickListener {
                callback.onImgClick(wallPhoto)
            }
        }
    }

}
