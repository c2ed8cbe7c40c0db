/*
 * Binds one WallPhoto into a grid cell with a fixed shape rather than the photo's own size. It
 * loads the cover images through the shared-preferences repository and reports clicks, with the
 * adapter position, to the callback. Long presses are also reported when the stored setting
 * allows.
 */
package com.dornetec.resplash.ui.photo

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.databinding.ItemPhotoGridBinding
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.util.loadDuiPhotoThumbnail
import com.dornetec.resplash.util.setAspectRatio

class GridWallPhotoViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {

    private val binding by viewBinding(ItemPhotoGridBinding::class.java)

    fun bind(
        photo: WallPhoto?,
        position: Int,
        isVertical: Boolean,
        sharedPreferencesRepository: SharedPreferencesRepository,
        callback: WallPhotoAdapter.ItemEventCallback
    ) {
        photo?.let {
            itemView.apply {
                // Only two shapes are used: 540 by 800 for vertical lists and 540 by 320
                // otherwise, so every cell in a list matches whatever the image is.
                if (isVertical) {
                    binding.photoImageView.setAspectRatio(540, 800)
                } else {
                    binding.photoImageView.setAspectRatio(540, 320)
                }
                // Both cover fields must be non-null here, or the !! operators throw
                // NullPointerException. The colour is fixed at white.
                binding.photoImageView.loadDuiPhotoThumbnail(
                    it.largeCover!!,
                    it.cover!!,
                    "#ffffff",
                    sharedPreferencesRepository
                )
                binding.photoImageView.setOnClickListener {
                    callback.onPhotoClick(photo, position)
                }
                // The setting is read on every bind, so a changed preference applies to cells as
                // they are rebound.
                if (sharedPreferencesRepository.longPressDownload) {
                    binding.photoImageView.setOnLongClickListener {
                        callback.onLongClick(photo, binding.checkAnimationView)
                        true
                    }
                }
            }
        }
    }

}
