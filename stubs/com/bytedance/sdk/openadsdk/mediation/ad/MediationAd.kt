// Stand-in for the Pangle (CSJ) ad SDK's mediation classes, com.bytedance.sdk.openadsdk.mediation.ad (not served):
// the members the app calls. See stubs/com/bytedance/sdk/openadsdk/TTAdSdk.kt.
package com.bytedance.sdk.openadsdk.mediation.ad

import android.view.View

interface IMediationAdSlot

class MediationAdSlot private constructor() : IMediationAdSlot {
    class Builder {
        fun setMuted(muted: Boolean) = this
        fun setVolume(volume: Float) = this
        fun setBidNotify(bidNotify: Boolean) = this
        /**
         * Setters drop their values; Pangle's MediationAdSlot keeps the mute, volume and bid
         * settings.
         */
        fun build() = MediationAdSlot()
    }
}

interface MediationNativeManager {
    val isExpress: Boolean
}

interface MediationExpressRenderListener {
    fun onRenderFail(view: View, msg: String, code: Int)
    fun onAdClick()
    fun onAdShow()
    fun onRenderSuccess(view: View, width: Float, height: Float, isExpress: Boolean)
}
