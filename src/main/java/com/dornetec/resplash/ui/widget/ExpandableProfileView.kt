/*
 * A vertical LinearLayout that treats its first child as a clickable header and all later children
 * as collapsible content. After inflation, a click on the header toggles isExpanded through
 * setExpanded, which updates child visibility and then notifies the single listener. The content
 * starts hidden because isExpanded starts false.
 */
package com.dornetec.resplash.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * A vertical profile block whose first child is the header and whose other children are the
 * content. A tap on the header shows or hides the content (hidden at first) and tells the
 * listener set with [setOnExpandChangeListener].
 */
class ExpandableProfileView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    var isExpanded = false
        private set

    private var onExpandChangeListener: ((isExpanded: Boolean) -> Unit)? = null

    init {
        orientation = VERTICAL
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Only children present at inflation are wired up; with no children, no click listener is
        // set.
        getChildAt(0)?.setOnClickListener { setExpanded(!isExpanded) }
        // Applies the initial collapsed state without notifying the listener.
        showContent()
    }

    fun setOnExpandChangeListener(listener: (isExpanded: Boolean) -> Unit) {
        onExpandChangeListener = listener
    }

    fun setExpanded(expanded: Boolean) {
        // A call that doesn't change the state returns early, so the listener only hears real
        // changes.
        if (expanded == isExpanded) return
        isExpanded = expanded
        showContent()
        onExpandChangeListener?.invoke(expanded)
    }

    private fun showContent() {
        for (i in 1 until childCount) {
            // GONE rather than INVISIBLE, so hidden content takes no space.
            getChildAt(i).visibility = if (isExpanded) View.VISIBLE else View.GONE
        }
    }
}
