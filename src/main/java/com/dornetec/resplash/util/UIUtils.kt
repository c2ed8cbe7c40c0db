/*
 * Reads the full display width in pixels from the context's current display metrics, as a Float.
 */
package com.dornetec.resplash.util

import android.content.Context

/**
 * Screen measures for sizing ad views.
 */
object UIUtils {

    fun getScreenWidthPx(context: Context): Float {
        return context.resources.displayMetrics.widthPixels.toFloat()
    }
}
