/*
 * Fills one full-width video item: it hides the ad slot, loads a thumbnail from the image URL and
 * the video size, keeps the video source on the video view as a tag, and wires every button to the
 * adapter's callback. The volume label's text is the item's mute state. The wallpaper button reads
 * that text as isMute, and both volume views flip it before telling the callback. Like, collect
 * and volume states are first drawn with first=true; later clicks pass first=false.
 */
package com.dornetec.resplash.ui.video

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.data.video.VideoDetailBean
import com.dornetec.resplash.databinding.ItemTiktokExoBinding
import com.dornetec.resplash.util.getVideoPhotoUrl
import com.dornetec.resplash.util.loadAiVideoThumbnail

class EXOGridVideoDetailViewHolder(parent: View) :
        RecyclerView.ViewHolder(parent) {
    /**
     * Bound lazily from itemView by the viewBinding delegate, so the same binding is reused each
     * time this holder is rebound.
     */
    private val binding: ItemTiktokExoBinding by viewBinding()

    /**
     * A null video (for example a paging placeholder) skips everything, so the row keeps whatever
     * the last bind left in it.
     */
    fun bind(video: VideoDetailBean?, itemEventCallback: EXOVideoDetailListAdapter.ItemEventCallback) {
        if (video != null) {
            // Refreshed on every bind because a recycled holder may be showing another video.
            itemView.tag = video.id
            binding.ttAdContainer.visibility = View.GONE
            // Throws if img is null.
            val thumbImg = getVideoPhotoUrl(video.img!!, video.width, video.height)
            binding.thumbView.loadAiVideoThumbnail(thumbImg, "#ffffff")
            // Only the source is stored here and no player is attached, so the thumbnail click
            // below does nothing until something sets videoView.player.
            binding.videoView.tag = video.video
            binding.videoName.text = video.name
            binding.thumbView.setOnClickListener {
                // The play overlay is shown while paused and hidden while playing; with no player
                // the click is ignored.
                binding.videoView.player?.let {
                    if (it.isPlaying) {
                        it.pause()
                        binding.playView.visibility = View.VISIBLE
                    } else {
                        it.play()
                        binding.playView.visibility = View.GONE
                    }
                }
            }
            binding.setAsWallpaperButton.setOnClickListener {
                // isMute is true only when the label shows the mute text, so whatever the volume
                // buttons last set is what the wallpaper action gets.
                itemEventCallback.onVideoWallpaperClick(video,
                    binding.donutProgress, binding.tvVolume.text == "无声壁纸")
            }
            binding.tvDownload.setOnClickListener {
                itemEventCallback.onClickDownloadVideo(video,binding.donutProgress)
            }
            // first=true lets the callback draw the saved state; the click handlers below call the
            // same methods with first=false.
            itemEventCallback.setLikeButtonState(video,binding.tvLike,true)
            itemEventCallback.setCollectButtonState(video,binding.tvCollect,true)
            itemEventCallback.setVolumeButtonState(binding.tvVolume,binding.imgVolume,true)
            binding.tvLike.setOnClickListener {
                itemEventCallback.setLikeButtonState(video,binding.tvLike,false)
            }
            binding.tvCollect.setOnClickListener {
                itemEventCallback.setCollectButtonState(video,binding.tvCollect,false)
            }
            binding.tvVolume.setOnClickListener {
                // The text and icon flip before the callback runs, so it sees the new state: a
                // label showing the mute text becomes the sound text with the volume-down icon.
                if(binding.tvVolume.text == "无声壁纸") {
                    binding.tvVolume.text = "有声壁纸"
                    binding.imgVolume.setImageResource(R.drawable.baseline_volume_down_24)
                }else{
                    binding.tvVolume.text = "无声壁纸"
                    binding.imgVolume.setImageResource(R.drawable.baseline_volume_mute_24)
                }
                itemEventCallback.setVolumeButtonState(binding.tvVolume,binding.imgVolume,false)

            }
            // Repeats the label's toggle so tapping either the icon or the text flips the same
            // state.
            binding.imgVolume.setOnClickListener {
                if(binding.tvVolume.text == "无声壁纸") {
                    binding.tvVolume.text = "有声壁纸"
                    binding.imgVolume.setImageResource(R.drawable.baseline_volume_down_24)
                }else{
                    binding.tvVolume.text = "无声壁纸"
                    binding.imgVolume.setImageResource(R.drawable.baseline_volume_mute_24)
                }
                itemEventCallback.setVolumeButtonState(binding.tvVolume,binding.imgVolume,false)

            }
        }
    }


}
