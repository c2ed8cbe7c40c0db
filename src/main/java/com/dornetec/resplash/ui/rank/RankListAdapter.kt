/*
 * Paged adapter for rank rows. Every position uses one view type, which is the layout resource id
 * itself, so onCreateViewHolder can inflate viewType directly. diffCallback matches rows by
 * rank_id and compares them with equals, and ItemEventCallback is the tap contract handed down to
 * each holder.
 */
package com.dornetec.resplash.ui.rank

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.dornetec.resplash.R
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.data.rank.Rank
import com.dornetec.resplash.ui.widget.recyclerview.BasePagedListAdapter

class RankListAdapter(
    private val callback: ItemEventCallback
) : BasePagedListAdapter<Rank>(diffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is the layout id returned by getItemViewType.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return DefaultRankViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItem may be null here, and bind then skips the row.
        val item = getItem(position)
        (holder as DefaultRankViewHolder).bind(item, callback)
    }

    override fun getItemViewType(position: Int): Int {
        // The cast in onBindViewHolder relies on this being the only type, so a second layout
        // would also need its own holder in onCreateViewHolder.
        return R.layout.item_ran_six_img
    }

    interface ItemEventCallback {
        fun onRankClick(rank: Rank)
        fun onRankImgClick(photo: WallPhoto)
    }

    companion object {

        private val diffCallback = object : DiffUtil.ItemCallback<Rank>() {
            override fun areItemsTheSame(
                oldItem: Rank,
                newItem: Rank
            ): Boolean = oldItem.rank_id == newItem.rank_id

            override fun areContentsTheSame(
                oldItem: Rank,
                newItem: Rank
            ): Boolean = oldItem == newItem
        }

    }

}
