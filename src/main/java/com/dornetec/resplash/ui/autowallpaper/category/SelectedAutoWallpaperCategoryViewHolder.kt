/*
 * Binds one selected AutoWallpaperCategory into a row with its name, an optional cover and two tap
 * targets. Card taps and remove taps pass the category straight to the adapter's ItemEventCallback
 * with no id check, so the handler must cope with whatever the row holds.
 */
package com.dornetec.resplash.ui.autowallpaper.category

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import by.kirich1409.viewbindingdelegate.viewBinding
import com.bumptech.glide.Glide

import com.dornetec.resplash.data.autowallpaper.model.AutoWallpaperCategory
import com.dornetec.resplash.databinding.ItemAutoWallpaperSelectedCollectionBinding
import com.dornetec.resplash.util.loadDuiPhotoThumbnail

class SelectedAutoWallpaperCategoryViewHolder(parent: View) :
  RecyclerView.ViewHolder(parent) {

  private val binding: ItemAutoWallpaperSelectedCollectionBinding
    by viewBinding(ItemAutoWallpaperSelectedCollectionBinding::class.java)

  fun bind(
    category: AutoWallpaperCategory?,
    callback: AutoWallpaperCategoryListAdapter.ItemEventCallback,
  ) {
    // A null category leaves the recycled row's old name, image and listeners in place.
    category?.let {
      with(binding) {
        collectionNameTextView.text = category.name
        // Cover is optional here; without one no image load is started and the image is cleared.
        category.cover?.let { cover ->
          collectionImageView.loadDuiPhotoThumbnail(cover, cover, "#ffffff")
        } ?: Glide.with(collectionImageView).clear(collectionImageView)
        collectionCardView.setOnClickListener {
          callback.onCategoryClick(category)
        }
        removeButton.setOnClickListener {
          callback.onRemoveClick(category)
        }
      }
    }
  }
}
