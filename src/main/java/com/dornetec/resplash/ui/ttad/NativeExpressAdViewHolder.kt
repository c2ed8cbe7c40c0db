/*
 * Fills an ad row when the ad SDK is ready, and hides the row otherwise.
 */
package com.dornetec.resplash.ui.ttad

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.dornetec.resplash.util.TTADUtils

/**
 * The ad row of the lists (native_express_ad_container): a feed ad is loaded into it once the ad
 * SDK has started; otherwise, and when no ad comes, the row stays hidden.
 */
class NativeExpressAdViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(context: Context) {
        val container = itemView as ViewGroup
        // Loading needs an Activity; a plain Context hides the row, just as a failed SDK start
        // does.
        if (TTAdSdk.isInitSuccess() && context is Activity) {
            TTADUtils.loadListAd(context, container)
        } else {
            container.visibility = View.GONE
        }
    }
}
