/*
 * Binds a paged list of categories to RecyclerView rows that all use one layout. Each bound row
 * receives the owner's callback, so clicks on a category are reported back to the owner. The diff
 * callback matches items by id and treats equal objects as unchanged.
 */
package com.dornetec.resplash.ui.category.vertical

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.dornetec.resplash.R
import com.dornetec.resplash.data.category.Category
import com.dornetec.resplash.ui.widget.recyclerview.BasePagedListAdapter

class CategoryListAdapter(
    private val callback: ItemEventCallback
) : BasePagedListAdapter<Category>(diffCallback) {

    interface ItemEventCallback {

        fun onCategoryClick(category: Category)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is the layout resource id returned by getItemViewType, so it is inflated
        // directly.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return DefaultCategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val category = getItem(position)
        (holder as DefaultCategoryViewHolder).bind(category, callback)
    }

    /**
     * Every position returns this same layout id, so there is only one view type and one holder
     * class.
     */
    override fun getItemViewType(position: Int): Int {
        return R.layout.item_category_list_default
    }

    companion object {

        private val diffCallback = object : DiffUtil.ItemCallback<Category>() {
            override fun areItemsTheSame(
                oldItem: Category,
                newItem: Category
            ): Boolean {
                // Matching by id lets a category whose fields changed be rebound in place instead
                // of being removed and inserted again.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                oldItem: Category,
                newItem: Category
            ): Boolean {
                // Relies on Category equality; any difference it reports causes the row to be
                // rebound.
                return oldItem == newItem
            }
        }
    }
}
