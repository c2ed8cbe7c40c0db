/*
 * Fills one category row: the name goes into the title view, the cover loads as a thumbnail with a
 * white color, and a click anywhere on the row passes the category to the adapter's callback. A
 * null category leaves the row's views unchanged.
 */
package com.dornetec.resplash.ui.category.vertical

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.data.category.Category
import com.dornetec.resplash.databinding.ItemCategoryListDefaultBinding
import com.dornetec.resplash.util.loadDuiPhotoThumbnail

class DefaultCategoryViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {

    private val binding: ItemCategoryListDefaultBinding by viewBinding(ItemCategoryListDefaultBinding::class.java)

    fun bind(category: Category?, callback: CategoryListAdapter.ItemEventCallback) {
        if (category != null) {
            binding.apply {
                itemView.apply {
                    showcaseTitleOver.text = category.name
                    // The cover is used for both image arguments, and the !! makes a null cover
                    // throw.
                    photoImageView.loadDuiPhotoThumbnail(
                        category.cover!!,
                        category.cover!!,
                        "#ffffff"
                    )
                    // The listener is set on itemView, so the whole row is clickable. Each bind
                    // replaces the listener, so it holds the current category.
                    setOnClickListener {
                        callback.onCategoryClick(category)
                    }
                }
            }
        }
    }
}
