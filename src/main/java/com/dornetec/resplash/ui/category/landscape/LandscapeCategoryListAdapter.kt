/*
 * Binds paged Category items to a single view holder type and forwards clicks through
 * ItemEventCallback. Items are diffed by id, and Category equality decides whether a row is
 * rebound.
 */
package com.dornetec.resplash.ui.category.landscape

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.dornetec.resplash.R
import com.dornetec.resplash.data.category.Category
import com.dornetec.resplash.ui.widget.recyclerview.BasePagedListAdapter

class LandscapeCategoryListAdapter(
    private val callback: ItemEventCallback
) : BasePagedListAdapter<Category>(diffCallback) {
    /**
     * viewType is a layout resource id, because getItemViewType returns one, so it can be inflated
     * directly.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LandscapeDefaultCategoryViewHolder(
            LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because every view type creates a LandscapeDefaultCategoryViewHolder.
        val item = getItem(position)
        (holder as LandscapeDefaultCategoryViewHolder).bind(item, callback)
    }

    /**
     * Every position uses the same layout, so only one view type exists.
     */
    override fun getItemViewType(position: Int): Int {
        return R.layout.item_category_list_default
    }

    interface ItemEventCallback {
        fun onCategoryClick(category: Category)
    }

    companion object {
        /**
         * A changed id counts as a new row. The same id with unequal contents leads to a rebind of
         * that row.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<Category>() {
            override fun areItemsTheSame(oldItem: Category, newItem: Category): Boolean =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: Category, newItem: Category): Boolean =
                oldItem == newItem
        }
    }
}
