/*
 * Binds one row of a landscape category list by writing the category name over its cover thumbnail
 * and sending taps on the whole row to the adapter's callback.
 */
package com.dornetec.resplash.ui.category.landscape

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.data.category.Category
import com.dornetec.resplash.databinding.ItemCategoryListDefaultBinding
import com.dornetec.resplash.util.loadDuiPhotoThumbnail

class LandscapeDefaultCategoryViewHolder(parent: View)
    : RecyclerView.ViewHolder(parent) {

    private val binding by viewBinding<ItemCategoryListDefaultBinding>()

    fun bind(category: Category?, callback: LandscapeCategoryListAdapter.ItemEventCallback) {
        // A null category returns at once, so a recycled row keeps whatever text, image and click
        // listener it last had.
        if (category == null) {
            return
        }

        itemView.run {
            binding.showcaseTitleOver.text = category.name
            // The cover must be non-null here, or the !! throws.
            binding.photoImageView.loadDuiPhotoThumbnail(category.cover!!, category.cover!!, "#ffffff")

            setOnClickListener {
                callback.onCategoryClick(category)
            }
        }
    }
}
