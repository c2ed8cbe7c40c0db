/*
 * Lists PhotoTag items for the sheet's horizontal tag row, diffing each submitted list and binding
 * each item to a PhotoTagViewHolder with the one click callback it was built with.
 */
package com.dornetec.resplash.ui.photo.detail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.dornetec.resplash.R
import com.dornetec.resplash.data.photo.model.PhotoTag

class PhotoTagAdapter(val callback: ItemEventCallback) :
    ListAdapter<PhotoTag, PhotoTagViewHolder>(diffCallback) {

    interface ItemEventCallback {
        fun onTagClick(tag: PhotoTag)
    }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<PhotoTag>() {
            // Items match by tag_id, so tags that share an id, such as the id 0 given to tags
            // split from text, count as the same item.
            override fun areItemsTheSame(oldItem: PhotoTag, newItem: PhotoTag) =
                oldItem.tag_id == newItem.tag_id

            override fun areContentsTheSame(oldItem: PhotoTag, newItem: PhotoTag) =
                oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoTagViewHolder {
        // Inflated without attaching; RecyclerView adds the view itself.
        return PhotoTagViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_photo_tag, parent, false))
    }

    override fun onBindViewHolder(holder: PhotoTagViewHolder, position: Int) {
        holder.bind(getItem(position), callback)
    }


}
