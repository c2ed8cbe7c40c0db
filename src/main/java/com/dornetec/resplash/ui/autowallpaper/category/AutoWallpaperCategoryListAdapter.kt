/*
 * Shows auto wallpaper categories in a RecyclerView through ListAdapter. Each list given to
 * submitList is diffed against the current one with diffCallback. Each row is inflated from
 * item_auto_wallpaper_selected_collection and bound by SelectedAutoWallpaperCategoryViewHolder,
 * which is handed callback for the category, add and remove clicks.
 */
package com.dornetec.resplash.ui.autowallpaper.category

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.dornetec.resplash.R
import com.dornetec.resplash.data.autowallpaper.model.AutoWallpaperCategory

/** The categories chosen for auto wallpaper (Room rows). */
class AutoWallpaperCategoryListAdapter(
    private val itemType: ItemType,
    private val callback: ItemEventCallback
) : ListAdapter<AutoWallpaperCategory, SelectedAutoWallpaperCategoryViewHolder>(diffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SelectedAutoWallpaperCategoryViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_auto_wallpaper_selected_collection, parent, false)
    )

    override fun onBindViewHolder(holder: SelectedAutoWallpaperCategoryViewHolder, position: Int) =
        holder.bind(getItem(position), callback)

    /**
     * All rows share one type, the ordinal of itemType (SELECTED 0, DISCOVER 1);
     * onCreateViewHolder inflates the same layout whatever viewType is.
     */
    override fun getItemViewType(position: Int): Int = itemType.ordinal

    interface ItemEventCallback {
        fun onCategoryClick(category: AutoWallpaperCategory)
        fun onAddClick(category: AutoWallpaperCategory)
        fun onRemoveClick(category: AutoWallpaperCategory)
    }

    enum class ItemType {
        SELECTED, DISCOVER
    }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<AutoWallpaperCategory>() {
            // Identity is id and content is ==. A category whose id stays but whose other fields
            // change gets a change animation and a rebind, not a move.
            override fun areItemsTheSame(oldItem: AutoWallpaperCategory, newItem: AutoWallpaperCategory) =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: AutoWallpaperCategory, newItem: AutoWallpaperCategory) =
                oldItem == newItem
        }
    }
}
