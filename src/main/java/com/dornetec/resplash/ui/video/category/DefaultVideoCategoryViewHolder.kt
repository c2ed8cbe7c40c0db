/*
 * Binds one video category into a list row: its name fills the title, its cover is loaded as the
 * thumbnail on a white background string, and a row click hands that category to the adapter's
 * callback. A null category leaves the row's previous contents and listener untouched.
 */
package com.dornetec.resplash.ui.video.category

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import by.kirich1409.viewbindingdelegate.viewBinding

import com.dornetec.resplash.data.video.category.VideoCategory
import com.dornetec.resplash.databinding.ItemCategoryListDefaultBinding
import com.dornetec.resplash.util.loadDuiPhotoThumbnail

class DefaultVideoCategoryViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {

    private val binding by viewBinding<ItemCategoryListDefaultBinding>()

    fun bind(category: VideoCategory?, callback: VideoCategoryListAdapter.ItemEventCallback) {
        category?.let { category ->
            binding.apply {
                showcaseTitleOver.text = category.name
                photoImageView.loadDuiPhotoThumbnail(
                    category.cover!!, category.cover!!, "#ffffff"
                )
            }
            itemView.setOnClickListener {
                callback.onCategoryClick(category)
            }
        }
    }
}
