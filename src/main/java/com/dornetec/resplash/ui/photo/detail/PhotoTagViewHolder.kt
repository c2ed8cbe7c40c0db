/*
 * Binds one tag to a chip, showing only the part of its translation before the first slash and
 * reporting taps on the whole item.
 */
package com.dornetec.resplash.ui.photo.detail

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.data.photo.model.PhotoTag
import com.dornetec.resplash.databinding.ItemPhotoTagBinding

class PhotoTagViewHolder(parent: View) :
    RecyclerView.ViewHolder(parent) {
    /**
     * Bound lazily from itemView by the delegate.
     */
    private val binding by viewBinding<ItemPhotoTagBinding>()

    fun bind(
        tag: PhotoTag?,
        callback: PhotoTagAdapter.ItemEventCallback
    ) {
        // A null tag is not bound; one without a translation shows an empty chip.
        if (tag == null) return
        val tagTranslation = tag.tag_translation ?: ""
        itemView.run {
            // Only the text before the first "/" shows, e.g. "sky/blue" becomes "sky"; text
            // without a slash shows whole.
            binding.tagChip.text = tagTranslation.split("/")[0]
            // The listener sits on the whole item view and passes the full tag, not only the shown
            // text.
            setOnClickListener {
                callback.onTagClick(tag)
            }
        }
    }
}
