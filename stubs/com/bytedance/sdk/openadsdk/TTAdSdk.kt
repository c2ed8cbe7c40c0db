// Stand-in for the Pangle (CSJ) ad SDK, com.bytedance.sdk.openadsdk (not served): the members the app calls.
// The SDK never initialises (isInitSuccess() is false), every load reports an error and no ad is ever shown.
package com.bytedance.sdk.openadsdk

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationAdSlot
import com.bytedance.sdk.openadsdk.mediation.ad.MediationNativeManager
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig

private const val NO_AD_CODE = 20001
private const val NO_AD_MESSAGE = "no ad: the ad SDK is not available"

private fun later(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

object TTAdSdk {
    interface Callback {
        fun success()
        fun fail(code: Int, msg: String?)
    }

    @JvmStatic
    fun init(context: Context, config: TTAdConfig) {
    }

    @JvmStatic
    fun start(callback: Callback) {
        later { callback.fail(NO_AD_CODE, NO_AD_MESSAGE) }
    }

    @JvmStatic
    fun isInitSuccess(): Boolean = false

    @JvmStatic
    fun getAdManager(): TTAdManager = TTAdManager()
}

class TTAdManager {
    fun createAdNative(activity: Activity): TTAdNative = NoAdNative
}

interface TTAdNative {
    interface FeedAdListener {
        fun onError(code: Int, message: String)
        fun onFeedAdLoad(ads: List<TTFeedAd>)
    }

    interface FullScreenVideoAdListener {
        fun onError(code: Int, message: String)
        fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd)
        fun onFullScreenVideoCached()
        fun onFullScreenVideoCached(ad: TTFullScreenVideoAd)
    }

    fun loadFeedAd(adSlot: AdSlot, listener: FeedAdListener)
    fun loadFullScreenVideoAd(adSlot: AdSlot, listener: FullScreenVideoAdListener)
}

private object NoAdNative : TTAdNative {
    override fun loadFeedAd(adSlot: AdSlot, listener: TTAdNative.FeedAdListener) {
        later { listener.onError(NO_AD_CODE, NO_AD_MESSAGE) }
    }

    override fun loadFullScreenVideoAd(adSlot: AdSlot, listener: TTAdNative.FullScreenVideoAdListener) {
        later { listener.onError(NO_AD_CODE, NO_AD_MESSAGE) }
    }
}

class TTAdConfig private constructor() {
    class Builder {
        fun appId(appId: String) = this
        fun customController(controller: TTCustomController) = this
        fun useMediation(useMediation: Boolean) = this
        fun supportMultiProcess(support: Boolean) = this
        /**
         * Every builder setter here drops its argument, so the built config is empty; Pangle's
         * builder carries the app id and options into init.
         */
        fun build() = TTAdConfig()
    }
}

abstract class TTCustomController {
    open fun getDevOaid(): String? = null
    open fun getMediationPrivacyConfig(): MediationPrivacyConfig? = null
    open fun getAndroidId(): String? = null
    open fun isCanUseAndroidId(): Boolean = true
    open fun getMacAddress(): String? = null
    open fun isCanUsePermissionRecordAudio(): Boolean = true
    open fun isCanUseWifiState(): Boolean = true
    open fun isCanUseWriteExternal(): Boolean = true
}

class AdSlot private constructor() {
    class Builder {
        fun setCodeId(codeId: String) = this
        fun supportRenderControl() = this
        fun setImageAcceptedSize(width: Int, height: Int) = this
        fun setAdCount(count: Int) = this
        fun setOrientation(orientation: Int) = this
        fun setMediationAdSlot(slot: IMediationAdSlot) = this
        /**
         * Likewise the slot keeps no code id, size, count or orientation, which Pangle's AdSlot
         * passes along with each load request.
         */
        fun build() = AdSlot()
    }
}

object TTAdConstant {
    const val VERTICAL = 1
}

interface TTAdDislike {
    interface DislikeInteractionCallback {
        fun onShow()
        fun onSelected(which: Int, value: String?, enforce: Boolean)
        fun onCancel()
    }
}

/** A loaded feed ad: never handed out by this stand-in. */
interface TTFeedAd {
    fun interface ExpressRenderListener {
        fun onRenderSuccess(view: View, width: Float, height: Float, isExpress: Boolean)
    }

    val mediationManager: MediationNativeManager
    val adView: View
    fun setDislikeCallback(activity: Activity, callback: TTAdDislike.DislikeInteractionCallback)
    fun setExpressRenderListener(listener: ExpressRenderListener)
    fun render()
}

/** A loaded full-screen video ad: never handed out by this stand-in. */
interface TTFullScreenVideoAd {
    interface FullScreenVideoAdInteractionListener {
        fun onAdShow()
        fun onAdVideoBarClick()
        fun onAdClose()
        fun onVideoComplete()
        fun onSkippedVideo()
    }

    fun setFullScreenVideoAdInteractionListener(listener: FullScreenVideoAdInteractionListener)
    fun showFullScreenVideoAd(activity: Activity)
}
