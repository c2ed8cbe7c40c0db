/*
 * Base page for goods lists. It fixes two columns, the empty-state texts and the item spacing, and
 * gives subclasses an itemEventCallback to pass to their TBKAdapter. A tap opens WebViewActivity
 * with the item's title and link.
 */
package com.dornetec.resplash.ui.tbk

import android.content.Intent
import com.dornetec.resplash.R
import com.dornetec.resplash.data.tbk.GoodsDetail
import com.dornetec.resplash.ui.base.BaseSwipeRecyclerViewFragment
import com.dornetec.resplash.ui.web.WebViewActivity

/**
 * Two-column goods list. Subclasses supply the adapter; a tapped item opens its link in WebViewActivity.
 */
abstract class TBKFragment : BaseSwipeRecyclerViewFragment<GoodsDetail>() {

    abstract override val pagedListAdapter: TBKAdapter

    override val spanCount = 2

    override val emptyStateTitle: String
        get() = getString(R.string.empty_state_title)

    override val emptyStateSubtitle: String
        get() = ""

    /**
     * Read through a getter, so resources are looked up only when spacing is asked for, not at
     * construction.
     */
    override val itemSpacing get() = resources.getDimensionPixelSize(R.dimen.keyline_3)

    val itemEventCallback = object : TBKAdapter.ItemEventCallback {
        override fun onGoodsClick(goods: GoodsDetail) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("extra_web_title", goods.title)
            // The coupon link is opened when present; otherwise the plain click link is opened.
            intent.putExtra("extra_web_url", goods.coupon_click_url ?: goods.click_url)
            startActivity(intent)
        }
    }
}
