/*
 * Paged RecyclerView adapter that renders each VideoCategory with a single layout and forwards
 * clicks to an ItemEventCallback. Row diffing uses id for identity and full equality for content.
 */
package com.dornetec.resplash.ui.video.category

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.dornetec.resplash.R
import com.dornetec.resplash.data.video.category.VideoCategory
import com.dornetec.resplash.ui.widget.recyclerview.BasePagedListAdapter

class VideoCategoryListAdapter(
        private val callback: ItemEventCallback,
) : BasePagedListAdapter<VideoCategory>(diffCallback) {

    /**
     * viewType is the layout resource id from getItemViewType, so it is inflated directly; every
     * row gets a DefaultVideoCategoryViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return DefaultVideoCategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val category = getItem(position)
        (holder as DefaultVideoCategoryViewHolder).bind(category, callback)
    }

    /**
     * Only one view type exists, and returning the layout id lets onCreateViewHolder skip any
     * mapping.
     */
    override fun getItemViewType(position: Int): Int = R.layout.item_category_list_default

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<VideoCategory>() {
            // Same id means the same row, so DiffUtil can move or rebind it rather than remove and
            // insert it.
            override fun areItemsTheSame(oldItem: VideoCategory, newItem: VideoCategory): Boolean =
                    oldItem.id == newItem.id

            // Relies on VideoCategory equality; a changed name with the same id triggers a rebind.
            override fun areContentsTheSame(oldItem: VideoCategory, newItem: VideoCategory): Boolean =
                    oldItem == newItem
        }
    }

    interface ItemEventCallback {
        fun onCategoryClick(category: VideoCategory)
    }
}
