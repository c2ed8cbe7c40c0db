/*
 * Shows one Rank as a row with its name, tip and six photo thumbnails, and sends taps to the
 * callback. A tap on a thumbnail passes that photo to onRankImgClick, and a tap elsewhere on the
 * row passes the whole rank to onRankClick. RankListAdapter inflates item_ran_six_img into this
 * holder and calls bind for each position.
 */
package com.dornetec.resplash.ui.rank

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import by.kirich1409.viewbindingdelegate.viewBinding

import com.dornetec.resplash.data.rank.Rank
import com.dornetec.resplash.databinding.ItemRanSixImgBinding
import com.dornetec.resplash.util.loadDuiPhotoThumbnail

class DefaultRankViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {

    /**
     * Bound lazily to the item view passed to the constructor, so the layout must be the six-image
     * rank item.
     */
    private val binding: ItemRanSixImgBinding by viewBinding()

    /**
     * When rank is null nothing runs, so the texts, images and click listeners keep whatever an
     * earlier bind left on this recycled holder.
     */
    fun bind(rank: Rank?, callback: RankListAdapter.ItemEventCallback) {
        rank?.run {
            binding.apply {
                fullNameTextView.text = rank_name
                rankTipTextView.text  = rank_tip

                // A rank with fewer than six photos, or a photo without largeCover or cover, leaves
                // that view empty.
                photoOneImageView.loadDuiPhotoThumbnail(photos.getOrNull(0))
                photoTwoImageView.loadDuiPhotoThumbnail(photos.getOrNull(1))
                photoThreeImageView.loadDuiPhotoThumbnail(photos.getOrNull(2))
                photoFourImageView.loadDuiPhotoThumbnail(photos.getOrNull(3))
                photoFiveImageView.loadDuiPhotoThumbnail(photos.getOrNull(4))
                photoSixImageView.loadDuiPhotoThumbnail(photos.getOrNull(5))

            }

            // Each listener reads photos only when tapped, and a missing index sends nothing. For
            // example, with four photos a tap on the fifth or sixth view does nothing.
            binding.photoOneImageView.setOnClickListener { photos.getOrNull(0)?.let(callback::onRankImgClick) }
            binding.photoTwoImageView.setOnClickListener { photos.getOrNull(1)?.let(callback::onRankImgClick) }
            binding.photoThreeImageView.setOnClickListener { photos.getOrNull(2)?.let(callback::onRankImgClick) }
            binding.photoFourImageView.setOnClickListener { photos.getOrNull(3)?.let(callback::onRankImgClick) }
            binding.photoFiveImageView.setOnClickListener { photos.getOrNull(4)?.let(callback::onRankImgClick) }
            binding.photoSixImageView.setOnClickListener { photos.getOrNull(5)?.let(callback::onRankImgClick) }

            // A thumbnail with its own listener takes its own taps, so tapping a photo does not
            // also fire onRankClick.
            itemView.setOnClickListener { callback.onRankClick(rank) }
        }
    }

}
