/*
 * Fills one discover-list row from a Category and turns taps into ItemEventCallback calls. The add
 * or remove icon, and which callback the button fires, both follow from whether the id is in
 * selectedCategoryIds. The holder keeps no state of its own.
 */
package com.dornetec.resplash.ui.autowallpaper.category

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import by.kirich1409.viewbindingdelegate.viewBinding

import com.dornetec.resplash.R
import com.dornetec.resplash.data.category.Category
import com.dornetec.resplash.databinding.ItemAutoWallpaperFeaturedCollectionBinding
import com.dornetec.resplash.util.loadDuiPhotoThumbnail

class DiscoverAutoWallpaperCategoryViewHolder(parent: View) :
  RecyclerView.ViewHolder(parent) {

  private val binding: ItemAutoWallpaperFeaturedCollectionBinding
    by viewBinding(ItemAutoWallpaperFeaturedCollectionBinding::class.java)

  fun bind(
    category: Category?,
    selectedCategoryIds: List<String>,
    callback: DiscoverAutoWallpaperCategoryListAdapter.ItemEventCallback
  ) {
    // A null category binds nothing, so a recycled row keeps its previous text, image and
    // listeners.
    category?.let {
      with(binding) {
        userNameTextView.text = it.name
        userNameTextView.textSize = 30f
        // The !! makes a non-null cover a precondition, and the cover is passed for both of the
        // first two arguments.
        collectionImageView.loadDuiPhotoThumbnail(it.cover!!, it.cover!!, "#ffffff")
        collectionCardView.setOnClickListener { _ ->
          if (it.id != null) callback.onCategoryClick(category)
        }

        val isSelected = selectedCategoryIds.contains(it.id)
        addButton.setImageResource(if (isSelected) R.drawable.ic_remove_circle_outline_24dp
        else R.drawable.ic_add_circle_outline_24dp)
        // isSelected is captured at bind time, so a tap acts on the selection state the row was
        // last bound with.
        addButton.setOnClickListener { _ ->
          if (isSelected) {
            if (it.id != null) callback.onRemoveClick(category)
          } else {
            callback.onAddClick(category)
          }
        }
      }
    }
  }
}
