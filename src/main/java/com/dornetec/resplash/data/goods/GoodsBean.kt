package com.dornetec.resplash.data.goods

/**
 * A goods item as shown beside a photo.
 */
data class GoodsBean(
    val item_id: String?,
    val title: String?,
    val pict_url: String?,
    val click_url: String?,
    val zk_final_price: String?
)
