/*
 * Base class for the app's paged RecyclerView adapters; it widens PagedListAdapter's protected
 * getItem to public.
 */
package com.dornetec.resplash.ui.widget.recyclerview

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/** The app's paged list adapters: items readable from outside ([getItem]). */
abstract class BasePagedListAdapter<T : Any>(diffCallback: DiffUtil.ItemCallback<T>) :
    PagedListAdapter<T, RecyclerView.ViewHolder>(diffCallback) {

    /**
     * Returns null for a placeholder whose page hasn't loaded yet.
     */
    public override fun getItem(position: Int): T? = super.getItem(position)
}
