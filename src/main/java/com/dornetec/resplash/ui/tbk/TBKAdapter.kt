/*
 * Shows paged goods in a RecyclerView, one GoodsViewHolder per item, and forwards taps through
 * ItemEventCallback. Paging diffs items with diffCallback: the same item_id means the same item,
 * and equals decides whether it must be redrawn.
 */
package com.dornetec.resplash.ui.tbk

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.dornetec.resplash.R
import com.dornetec.resplash.data.tbk.GoodsDetail
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.ui.widget.recyclerview.BasePagedListAdapter

/**
 * Pages goods: picture, title and price, one card each.
 */
class TBKAdapter(
    private val callback: ItemEventCallback,
    val sharedPreferencesRepository: SharedPreferencesRepository
) : BasePagedListAdapter<GoodsDetail>(diffCallback) {

    interface ItemEventCallback {
        fun onGoodsClick(goods: GoodsDetail)
    }

    companion object {
        /**
         * Kept in the companion and shared by all instances, since the callback holds no state.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<GoodsDetail>() {
            override fun areItemsTheSame(oldItem: GoodsDetail, newItem: GoodsDetail): Boolean =
                oldItem.item_id == newItem.item_id

            override fun areContentsTheSame(oldItem: GoodsDetail, newItem: GoodsDetail): Boolean =
                oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tbk_goods, parent, false)
        return GoodsViewHolder(view)
    }

    /**
     * The cast holds because onCreateViewHolder only makes GoodsViewHolder; getItem may return
     * null for a placeholder, which bind skips.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as GoodsViewHolder).bind(getItem(position), callback)
    }
}
