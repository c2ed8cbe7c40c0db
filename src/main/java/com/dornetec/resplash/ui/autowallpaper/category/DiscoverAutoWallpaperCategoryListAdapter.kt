/*
 * A paged RecyclerView adapter that shows categories in a single row layout and marks each row
 * against a list of selected category ids held beside the paged data. getItemViewType returns the
 * layout resource id, onCreateViewHolder inflates that id and wraps it in the row view holder, and
 * onBindViewHolder passes the item, the selected ids and the callback to the holder. Diffing
 * treats rows with the same category id as the same item and compares whole objects for content.
 */
package com.dornetec.resplash.ui.autowallpaper.category

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.dornetec.resplash.R
import com.dornetec.resplash.data.category.Category
import com.dornetec.resplash.ui.widget.recyclerview.BasePagedListAdapter

class DiscoverAutoWallpaperCategoryListAdapter(
    private val callback: ItemEventCallback
) : BasePagedListAdapter<Category>(diffCallback) {

    /**
     * Starts empty, so no row shows as selected until setSelectedCategoryIds is first called.
     */
    private var selectedCategoryIds: List<String> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // viewType is inflated as a layout id, which works only because getItemViewType returns a
        // layout resource.
        val view = layoutInflater.inflate(viewType, parent, false)
        // Any other view type throws; that can only happen if getItemViewType starts returning a
        // different value.
        return when (viewType) {
            R.layout.item_auto_wallpaper_featured_collection -> DiscoverAutoWallpaperCategoryViewHolder(view)
            else -> throw IllegalArgumentException("Unknown view type $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = getItem(position)
        when (getItemViewType(position)) {
            R.layout.item_auto_wallpaper_featured_collection -> (holder as DiscoverAutoWallpaperCategoryViewHolder).bind(model, selectedCategoryIds, callback)
        }
    }

    fun setSelectedCategoryIds(selectedCategoryIds: List<String>) {
        this.selectedCategoryIds = selectedCategoryIds
        // Selection is not part of the paged items, so DiffUtil cannot see it change; a full
        // notifyDataSetChanged rebinds every visible row with the new ids.
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int = R.layout.item_auto_wallpaper_featured_collection

    companion object {

        private val diffCallback = object : DiffUtil.ItemCallback<Category>() {
            override fun areItemsTheSame(oldItem: Category, newItem: Category): Boolean {
                // Two categories with the same id count as one row even if other fields differ;
                // areContentsTheSame then decides whether that row is rebound.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: Category, newItem: Category): Boolean {
                return oldItem == newItem
            }
        }

    }

    /**
     * The adapter hands this callback to each row in onBindViewHolder; the host supplies the
     * actions.
     */
    interface ItemEventCallback {
        fun onCategoryClick(category: Category)

        fun onAddClick(category: Category)

        fun onRemoveClick(category: Category)
    }

    enum class ItemType {
        SELECTED,
        FEATURED,
        POPULAR
    }
}
