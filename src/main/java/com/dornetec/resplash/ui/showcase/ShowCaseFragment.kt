/*
 * Base for fragments that list showcases in the shared swipe-to-refresh list. Subclasses provide a
 * ShowCaseAdapter, and this class fixes a single-column layout, the spacing and the empty-state
 * text. Its itemEventCallback opens ShowCaseDetailActivity for the tapped showcase.
 */
package com.dornetec.resplash.ui.showcase

import android.content.Intent
import com.dornetec.resplash.R
import com.dornetec.resplash.data.showcase.ShowCaseListDetail
import com.dornetec.resplash.ui.base.BaseSwipeRecyclerViewFragment
import com.dornetec.resplash.ui.showcase.detail.ShowCaseDetailActivity

abstract class ShowCaseFragment : BaseSwipeRecyclerViewFragment<ShowCaseListDetail>() {

    abstract override val pagedListAdapter: ShowCaseAdapter

    override val emptyStateTitle: String
        get() = getString(R.string.empty_state_title)

    override val emptyStateSubtitle: String
        get() = ""

    /**
     * One span, so the grid is a single column.
     */
    override val spanCount = 1

    override val itemSpacing get() = resources.getDimensionPixelSize(R.dimen.keyline_7)

    /**
     * Subclasses pass this to their adapter; the detail screen reads the item from the
     * "extra_showcase" extra.
     */
    val itemEventCallback = object : ShowCaseAdapter.ItemEventCallback {
        override fun onShowCaseClick(showCase: ShowCaseListDetail) {
            val intent = Intent(context, ShowCaseDetailActivity::class.java)
            intent.putExtra("extra_showcase", showCase)
            startActivity(intent)
        }
    }

}
