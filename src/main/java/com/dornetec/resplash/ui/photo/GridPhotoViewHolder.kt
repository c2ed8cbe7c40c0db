/*
 * Binds one photo into a grid cell. It sizes the image to the photo's width and height and loads
 * the chosen-quality URL along with the thumb URL and the photo's colour. Clicks, and long presses
 * when enabled, go to the adapter's callback.
 */
package com.dornetec.resplash.ui.photo

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.data.photo.model.Photo
import com.dornetec.resplash.databinding.ItemPhotoGridBinding
import com.dornetec.resplash.util.getPhotoUrl
import com.dornetec.resplash.util.loadPhotoUrlWithThumbnail
import com.dornetec.resplash.util.setAspectRatio

class GridPhotoViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {

    private val binding by viewBinding(ItemPhotoGridBinding::class.java)

    fun bind(
        photo: Photo?,
        loadQuality: String?,
        longPressDownload: Boolean,
        callback: PhotoAdapter.ItemEventCallback
    ) {
        // A null photo leaves the cell untouched: no image is loaded and no listener is set.
        photo?.let {
            itemView.apply {
                val url = getPhotoUrl(it, loadQuality)
                binding.photoImageView.setAspectRatio(it.width, it.height)
                binding.photoImageView
                    .loadPhotoUrlWithThumbnail(url, it.urls.thumb, it.color)
                binding.photoImageView.setOnClickListener {
                    callback.onPhotoClick(photo)
                }
                if (longPressDownload) {
                    // Attached only when longPressDownload is true. Returning true consumes the
                    // long press, so no ordinary click follows it.
                    binding.photoImageView.setOnLongClickListener {
                        callback.onLongClick(photo, binding.checkAnimationView)
                        true
                    }
                }
            }
        }
    }

}
