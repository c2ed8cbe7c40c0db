/*
 * Binds one grid cell of a video list. It fixes the cell to a 540:800 shape, loads the thumbnail
 * and reports taps with the adapter position. When longPressDownload is set, a long press passes
 * the video and its check animation view to the callback.
 */
package com.dornetec.resplash.ui.video

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.data.video.VideoDetailBean
import com.dornetec.resplash.databinding.ItemPhotoGridBinding
import com.dornetec.resplash.util.loadAiVideoThumbnail
import com.dornetec.resplash.util.setAspectRatio

class GridVideoViewHolder(parent: View) :
        RecyclerView.ViewHolder(parent) {
    private val binding: ItemPhotoGridBinding by viewBinding()

    fun bind(video: VideoDetailBean?, position: Int, longPressDownload: Boolean, callback: VideoListAdapter.ItemEventCallback) {
        if (video != null) {
            binding.photoImageView.apply {
                // A fixed ratio, regardless of the video's own size, keeps every grid cell the
                // same shape.
                setAspectRatio(540,800)
                loadAiVideoThumbnail(video.img!!, "#ffffff")
            }

            binding.photoImageView.setOnClickListener {
                callback.onPhotoClick(video, position)
            }

            // Hidden on every bind so a recycled cell does not show a check left from an earlier
            // item.
            binding.checkAnimationView.visibility = View.GONE
            if (longPressDownload) {
                binding.photoImageView.setOnLongClickListener {
                    callback.onLongClick(video, binding.checkAnimationView)
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    true
                }
            }
        }
    }

}
