/*
 * Binds one goods card with its thumbnail, title and price, and hands a tap to the adapter's
 * callback.
 */
package com.dornetec.resplash.ui.tbk

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.data.tbk.GoodsDetail
import com.dornetec.resplash.databinding.ItemTbkGoodsBinding
import com.dornetec.resplash.util.loadPhotoThumbnail

class GoodsViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {

    private val binding: ItemTbkGoodsBinding by viewBinding()

    fun bind(goods: GoodsDetail?, callback: TBKAdapter.ItemEventCallback) {
        // A null item, such as a paging placeholder, leaves the views as they are.
        if (goods != null) {
            goods.pict_url?.let { binding.goodsImageView.loadPhotoThumbnail(it, "#ffffff") }
            binding.goodsTitleTextView.text = goods.short_title ?: goods.title
            binding.goodsPriceTextView.text =
                itemView.context.getString(R.string.goods_price, goods.zk_final_price ?: "")
            itemView.setOnClickListener { callback.onGoodsClick(goods) }
        }
    }
}
