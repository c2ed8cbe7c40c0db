package com.dornetec.resplash.ui.rank

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import by.kirich1409.viewbindingdelegate.viewBinding

import com.dornetec.resplash.data.rank.Rank
import com.dornetec.resplash.databinding.ItemRanSixImgBinding
import com.dornetec.resplash.util.loadDuiPhotoThumbnail

class DefaultRankViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {

    private val binding: ItemRanSixImgBinding by viewBinding()

    /**
     * A null rank skips the whole body, so the views and click listeners from the item this holder
     * showed before stay as they were.
     */
    fun bind(rank: Rank?, callback: RankListAdapter.ItemEventCallback) {
        rank?.run {
            binding.apply {
                fullNameTextView.text = rank_name
                rankTipTextView.text  = rank_tip

                // Needs at least six photos, each with non-null largeCover and cover. Fewer throws
                // IndexOutOfBoundsException and a null throws NullPointerException.
                photoOneImageView.loadDuiPhotoThumbnail(photos[0].largeCover!!,photos[0].cover!!,"#ffffff")
                photoTwoImageView.loadDuiPhotoThumbnail(photos[1].largeCover!!,photos[1].cover!!,"#ffffff")
                photoThreeImageView.loadDuiPhotoThumbnail(photos[2].largeCover!!,photos[2].cover!!,"#ffffff")
                photoFourImageView.loadDuiPhotoThumbnail(photos[3].largeCover!!,photos[3].cover!!,"#ffffff")
                photoFiveImageView.loadDuiPhotoThumbnail(photos[4].largeCover!!,photos[4].cover!!,"#ffffff")
                photoSixImageView.loadDuiPhotoThumbnail(photos[5].largeCover!!,photos[5].cover!!,"#ffffff")

            }

            // Listeners are set again on every bind so a recycled view opens photos of the rank
            // now bound, not an earlier one.
            binding.photoOneImageView.setOnClickListener { callback.onRankImgClick(photos[0]) }
            binding.photoTwoImageView.setOnClickListener { callback.onRankImgClick(photos[1]) }
            binding.photoThreeImageView.setOnClickListener { callback.onRankImgClick(photos[2]) }
            binding.photoFourImageView.setOnClickListener { callback.onRankImgClick(photos[3]) }
            binding.photoFiveImageView.setOnClickListener { callback.onRankImgClick(photos[4]) }
            binding.photoSixImageView.setOnClickListener { callback.onRankImgClick(photos[5]) }

            itemView.setOnClickListener { callback.onRankClick(rank) }
        }
    }

}
