/*
 * Gives every item an equal margin on all four sides, so neighbouring items end up one full
 * spacing apart.
 */
package com.dornetec.resplash.ui.widget.recyclerview

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts [spacing] pixels between the items of a list or grid (half of it on each side of every item).
 * [flags]: 0 (the only value callers give) is spacing on every side.
 */
class SpacingItemDecoration(private val spacing: Int, private val flags: Int = 0) : RecyclerView.ItemDecoration() {

    /**
     * Resolves a dimension resource to whole pixels before delegating to the primary constructor.
     */
    constructor(context: Context?, @DimenRes spacingId: Int, flags: Int = 0) :
        this(context!!.resources.getDimensionPixelSize(spacingId), flags)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Halving uses integer division: spacing 16 gives 8 per side, 16 between items and 8 at
        // the list's edges, while an odd 15 gives 7 per side and 14 between items.
        val half = spacing / 2
        outRect.set(half, half, half, half)
    }
}
