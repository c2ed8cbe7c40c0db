/*
 * Connects the app to its ad SDK. It starts the SDK when the ad config allows ads. For each
 * detail-page type it decides whether to load a reward, full-screen or half-screen video, and it
 * loads one feed ad into a given container. A download gate first checks the item and the user's
 * VIP state, then shows an ad-or-donate dialog, shows a donate dialog, or runs the action at once.
 * The choice of detail ad rests on per-type call counters kept in this singleton for the life of
 * the process; each counter is tested against interval counts from the config, and a failed video
 * load on a type's first entry rolls its counter back.
 */
package com.dornetec.resplash.util

import android.app.Activity
import android.content.Context
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import com.dornetec.resplash.R
import com.dornetec.resplash.ResplashApplication
import com.dornetec.resplash.data.ttad.ADConfig
import com.dornetec.resplash.ui.base.BaseActivity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTCustomController
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

/**
 * Because this is a Kotlin object, the counters and the sInit flag are shared by every activity
 * that calls in and keep their values until the process ends.
 */
object TTADUtils {
    private const val TAG = "TTAD"

    /**
     * One call counter per detail type used by loadDetailAD: photo, showcase, video, artist,
     * download and wallpaper. Each starts at 1. It is tested against that type's interval counts
     * and is incremented after each decision. The value 1 marks the first entry of that type,
     * where the firstInLoad rule also applies.
     */
    private var loadPhotoDetailNum = 1

    private var loadShowcaseDetailNum = 1

    private var loadVideoDetailNum = 1

    private var loadArtistDetailNum = 1

    private var loadDownloadNum = 1

    private var loadWallpaperNum = 1

    /**
     * Does nothing unless the config's showAd is exactly true, so a null config or a null flag
     * also skips it. TTAdSdk.init receives the built config, and doInit calls start afterwards, so
     * init always precedes start on this path.
     */
    fun initTTAd(context: Context, isCanUseInfo: Boolean) {
        if (getAdConfig()?.showAd != true) return

        error("初始化")
        TTAdSdk.init(context, buildConfig(context))
        doInit(context)
    }

    private fun doInit(context: Context) {
        // sInit makes start run once per process even if initTTAd is called again. It is set right
        // after start is requested, not in the success callback, so a failed start is not retried
        // from here.
        if (!sInit) {
            TTAdSdk.start(object : TTAdSdk.Callback {
                override fun fail(code: Int, msg: String?) {
                    error("init fail,code=$code")
                }

                override fun success() {
                    error("init success")
                }
            })
            sInit = true
        }
    }

    /**
     * Enables mediation and multi-process support and attaches the custom controller below, which
     * answers the SDK's questions about device data.
     */
    private fun buildConfig(context: Context): TTAdConfig {
        return TTAdConfig.Builder()
            .appId("YOUR_PANGLE_APP_ID")
            .customController(getTTCustomController())
            .useMediation(true)
            .supportMultiProcess(true)
            .build()
    }

    /**
     * Each isCanUse query overridden here answers false (Android ID, record audio, Wi-Fi state,
     * external writes). OAID and Android ID return empty strings, the MAC address returns null,
     * and the privacy config is a plain default subclass.
     */
    private fun getTTCustomController(): TTCustomController {
        return object : TTCustomController() {
            override fun getDevOaid(): String {
                return ""
            }

            override fun getMediationPrivacyConfig(): MediationPrivacyConfig {
                return object : MediationPrivacyConfig() {}
            }

            override fun getAndroidId(): String {
                return ""
            }

            override fun isCanUseAndroidId() = false

            override fun getMacAddress() = null

            override fun isCanUsePermissionRecordAudio() = false

            override fun isCanUseWifiState() = false

            override fun isCanUseWriteExternal() = false
        }
    }

    /**
     * The gate applies only when the item's vip flag equals 1 and the user is marked VIP neither
     * in the live data nor in shared preferences. A null vip, any other value, or a VIP user runs
     * action at once. With ads enabled, the dialog's positive callback runs action whether or not
     * an ad loads. Without ads, the donate dialog runs action only when directDownload is exactly
     * true.
     */
    fun showDownloadADOrDonateDialog(
        activity: BaseActivity,
        vip: Int?,
        adType: String,
        action: () -> Unit
    ) = with(activity) {
        if (vip == 1 &&
            ResplashApplication.userVIPLiveData.value != true &&
            !sharedPreferencesRepository.vip
        ) {
            if (getAdConfig()?.showAd == true) {
                showAdOrDonateDialog(
                    this,
                    this,
                    {
                        // On this path loadDetailAD is skipped until SDK init has succeeded, so
                        // the adType counter advances only after a successful start. action then
                        // runs immediately without waiting for the ad to load or finish.
                        if (TTAdSdk.isInitSuccess()) {
                            loadDetailAD(this, adType)
                        }
                        action()
                    },
                    adDialogCancel(this)
                )
            } else {
                showDonateDialog(this, donateIt = {
                    if (getAdConfig()?.directDownload == true) {
                        action()
                    }
                }, donateDialogCancel(this))
            }
        } else {
            action()
        }
    }

    /**
     * 加载详情页广告
     */
    fun loadDetailAD(activity: BaseActivity, type: String) {
        // VIP users return before any counter changes, so ad intervals count only entries by
        // non-VIP users.
        if (ResplashApplication.userVIPLiveData.value == true || activity.sharedPreferencesRepository.vip) return

        // Index 0 is half-screen, 1 is reward and 2 is full-screen. Several flags can be true at
        // once, but at most one ad is loaded, with reward first, then full, then half.
        val halfRewardAndFull = Array(3) { false }

        // Every branch applies the same rule to its own config section and counter. A type not
        // listed here loads nothing and changes no counter.
        when (type) {
            "download" -> {
                //全屏
                halfRewardAndFull[2] =
                    if (getAdConfig()?.downloadDetailScreenAd?.showFullAd == true) {
                        // A kind is due when the counter is a multiple of its interval count.
                        // Example: counter 6 with full count 3, reward count 5 and half count 2
                        // gives full true (6 % 3 = 0), reward false (6 % 5 = 1) and half true (6 %
                        // 2 = 0). Reward is not due, so the full-screen ad loads.
                        loadDownloadNum % getAdConfig()!!.downloadDetailScreenAd!!.ttAdFullScreenCount!! == 0
                    } else {
                        false
                    }
                //激励视频
                halfRewardAndFull[1] =
                    if (getAdConfig()?.downloadDetailScreenAd?.showRewardAd == true) {
                        loadDownloadNum % getAdConfig()!!.downloadDetailScreenAd!!.ttAdRewardCount!! == 0
                    } else {
                        false
                    }
                //半屏
                halfRewardAndFull[0] =
                    if (getAdConfig()?.downloadDetailScreenAd?.showHalfAd == true) {
                        loadDownloadNum % getAdConfig()!!.downloadDetailScreenAd!!.ttAdHalfScreenCount!! == 0
                    } else {
                        false
                    }

                // On the first entry, the kind named by firstInLoad is forced on. Any other value,
                // including null, clears all three flags, so that entry loads nothing. Flags
                // already set by the modulus test stay set when a kind matches: firstInLoad "half"
                // with a reward count of 1 also sets reward (1 % 1 = 0), and reward wins.
                if (loadDownloadNum == 1) {
                    when (getAdConfig()?.downloadDetailScreenAd?.firstInLoad) {
                        "half" -> halfRewardAndFull[0] = true
                        "reward" -> halfRewardAndFull[1] = true
                        "full" -> halfRewardAndFull[2] = true
                        else -> halfRewardAndFull.fill(false)
                    }
                }

                // If the config omits a position id, a fixed default id is used in its place.
                if (halfRewardAndFull[1]) {
                    loadRewardAd(
                        activity,
                        getAdConfig()?.downloadDetailScreenAd?.ttAdRewardPositionId ?: "YOUR_REWARD_AD_ID",
                        type
                    )
                } else if (halfRewardAndFull[2]) {
                    loadScreenVideoAd(
                        activity,
                        true,
                        type,
                        getAdConfig()?.downloadDetailScreenAd?.ttAdFullPositionId ?: "YOUR_FULL_SCREEN_AD_ID"
                    )
                } else if (halfRewardAndFull[0]) {
                    loadScreenVideoAd(
                        activity,
                        false,
                        type,
                        getAdConfig()?.downloadDetailScreenAd?.ttAdHalfPositionId ?: "YOUR_HALF_SCREEN_AD_ID"
                    )
                }
                // The counter advances before the asynchronous video load reports back.
                // loadScreenVideoAd's error handler depends on this: after a failed first entry it
                // sees 2 and resets the counter to 1.
                loadDownloadNum++
            }
            "wallpaper" -> {
                //全屏
                halfRewardAndFull[2] =
                    if (getAdConfig()?.wallpaperDetailScreenAd?.showFullAd == true) {
                        // Same interval and first-entry rule as the download branch, applied to
                        // the wallpaper config section and loadWallpaperNum.
                        loadWallpaperNum % getAdConfig()!!.wallpaperDetailScreenAd!!.ttAdFullScreenCount!! == 0
                    } else {
                        false
                    }
                //激励视频
                halfRewardAndFull[1] =
                    if (getAdConfig()?.wallpaperDetailScreenAd?.showRewardAd == true) {
                        loadWallpaperNum % getAdConfig()!!.wallpaperDetailScreenAd!!.ttAdRewardCount!! == 0
                    } else {
                        false
                    }
                //半屏
                halfRewardAndFull[0] =
                    if (getAdConfig()?.wallpaperDetailScreenAd?.showHalfAd == true) {
                        loadWallpaperNum % getAdConfig()!!.wallpaperDetailScreenAd!!.ttAdHalfScreenCount!! == 0
                    } else {
                        false
                    }

                if (loadWallpaperNum == 1) {
                    when (getAdConfig()?.wallpaperDetailScreenAd?.firstInLoad) {
                        "half" -> halfRewardAndFull[0] = true
                        "reward" -> halfRewardAndFull[1] = true
                        "full" -> halfRewardAndFull[2] = true
                        else -> halfRewardAndFull.fill(false)
                    }
                }

                if (halfRewardAndFull[1]) {
                    loadRewardAd(
                        activity,
                        getAdConfig()?.wallpaperDetailScreenAd?.ttAdRewardPositionId ?: "YOUR_REWARD_AD_ID",
                        type
                    )
                } else if (halfRewardAndFull[2]) {
                    loadScreenVideoAd(
                        activity,
                        true,
                        type,
                        getAdConfig()?.wallpaperDetailScreenAd?.ttAdFullPositionId ?: "YOUR_FULL_SCREEN_AD_ID"
                    )
                } else if (halfRewardAndFull[0]) {
                    loadScreenVideoAd(
                        activity,
                        false,
                        type,
                        getAdConfig()?.wallpaperDetailScreenAd?.ttAdHalfPositionId ?: "YOUR_HALF_SCREEN_AD_ID"
                    )
                }
                loadWallpaperNum++
            }
            "video" -> {
                //全屏
                halfRewardAndFull[2] =
                    if (getAdConfig()?.videoDetailScreenAd?.showFullAd == true) {
                        // Same rule again, driven by the video config section and
                        // loadVideoDetailNum.
                        loadVideoDetailNum % getAdConfig()!!.videoDetailScreenAd!!.ttAdFullScreenCount!! == 0
                    } else {
                        false
                    }
                //激励视频
                halfRewardAndFull[1] =
                    if (getAdConfig()?.videoDetailScreenAd?.showRewardAd == true) {
                        loadVideoDetailNum % getAdConfig()!!.videoDetailScreenAd!!.ttAdRewardCount!! == 0
                    } else {
                        false
                    }
                //半屏
                halfRewardAndFull[0] =
                    if (getAdConfig()?.videoDetailScreenAd?.showHalfAd == true) {
                        loadVideoDetailNum % getAdConfig()!!.videoDetailScreenAd!!.ttAdHalfScreenCount!! == 0
                    } else {
                        false
                    }

                if (loadVideoDetailNum == 1) {
                    when (getAdConfig()?.videoDetailScreenAd?.firstInLoad) {
                        "half" -> halfRewardAndFull[0] = true
                        "reward" -> halfRewardAndFull[1] = true
                        "full" -> halfRewardAndFull[2] = true
                        else -> halfRewardAndFull.fill(false)
                    }
                }

                if (halfRewardAndFull[1]) {
                    loadRewardAd(
                        activity,
                        getAdConfig()?.videoDetailScreenAd?.ttAdRewardPositionId ?: "YOUR_REWARD_AD_ID",
                        type
                    )
                } else if (halfRewardAndFull[2]) {
                    loadScreenVideoAd(
                        activity,
                        true,
                        type,
                        getAdConfig()?.videoDetailScreenAd?.ttAdFullPositionId ?: "YOUR_FULL_SCREEN_AD_ID"
                    )
                } else if (halfRewardAndFull[0]) {
                    loadScreenVideoAd(
                        activity,
                        false,
                        type,
                        getAdConfig()?.videoDetailScreenAd?.ttAdHalfPositionId ?: "YOUR_HALF_SCREEN_AD_ID"
                    )
                }
                loadVideoDetailNum++
            }
            "artist" -> {
                //全屏
                halfRewardAndFull[2] =
                    if (getAdConfig()?.artistDetailScreenAd?.showFullAd == true) {
                        // Same rule again, driven by the artist config section and
                        // loadArtistDetailNum.
                        loadArtistDetailNum % getAdConfig()!!.artistDetailScreenAd!!.ttAdFullScreenCount!! == 0
                    } else {
                        false
                    }
                //激励视频
                halfRewardAndFull[1] =
                    if (getAdConfig()?.artistDetailScreenAd?.showRewardAd == true) {
                        loadArtistDetailNum % getAdConfig()!!.artistDetailScreenAd!!.ttAdRewardCount!! == 0
                    } else {
                        false
                    }
                //半屏
                halfRewardAndFull[0] =
                    if (getAdConfig()?.artistDetailScreenAd?.showHalfAd == true) {
                        loadArtistDetailNum % getAdConfig()!!.artistDetailScreenAd!!.ttAdHalfScreenCount!! == 0
                    } else {
                        false
                    }

                if (loadArtistDetailNum == 1) {
                    when (getAdConfig()?.artistDetailScreenAd?.firstInLoad) {
                        "half" -> halfRewardAndFull[0] = true
                        "reward" -> halfRewardAndFull[1] = true
                        "full" -> halfRewardAndFull[2] = true
                        else -> halfRewardAndFull.fill(false)
                    }
                }

                if (halfRewardAndFull[1]) {
                    loadRewardAd(
                        activity,
                        getAdConfig()?.artistDetailScreenAd?.ttAdRewardPositionId ?: "YOUR_REWARD_AD_ID",
                        type
                    )
                } else if (halfRewardAndFull[2]) {
                    loadScreenVideoAd(
                        activity,
                        true,
                        type,
                        getAdConfig()?.artistDetailScreenAd?.ttAdFullPositionId ?: "YOUR_FULL_SCREEN_AD_ID"
                    )
                } else if (halfRewardAndFull[0]) {
                    loadScreenVideoAd(
                        activity,
                        false,
                        type,
                        getAdConfig()?.artistDetailScreenAd?.ttAdHalfPositionId ?: "YOUR_HALF_SCREEN_AD_ID"
                    )
                }
                loadArtistDetailNum++
            }
            "showcase" -> {
                //全屏
                halfRewardAndFull[2] =
                    if (getAdConfig()?.showcaseDetailScreenAd?.showFullAd == true) {
                        // Same rule again, driven by the showcase config section and
                        // loadShowcaseDetailNum.
                        loadShowcaseDetailNum % getAdConfig()!!.showcaseDetailScreenAd!!.ttAdFullScreenCount!! == 0
                    } else {
                        false
                    }
                //激励视频
                halfRewardAndFull[1] =
                    if (getAdConfig()?.showcaseDetailScreenAd?.showRewardAd == true) {
                        loadShowcaseDetailNum % getAdConfig()!!.showcaseDetailScreenAd!!.ttAdRewardCount!! == 0
                    } else {
                        false
                    }
                //半屏
                halfRewardAndFull[0] =
                    if (getAdConfig()?.showcaseDetailScreenAd?.showHalfAd == true) {
                        loadShowcaseDetailNum % getAdConfig()!!.showcaseDetailScreenAd!!.ttAdHalfScreenCount!! == 0
                    } else {
                        false
                    }

                if (loadShowcaseDetailNum == 1) {
                    when (getAdConfig()?.showcaseDetailScreenAd?.firstInLoad) {
                        "half" -> halfRewardAndFull[0] = true
                        "reward" -> halfRewardAndFull[1] = true
                        "full" -> halfRewardAndFull[2] = true
                        else -> halfRewardAndFull.fill(false)
                    }
                }

                if (halfRewardAndFull[1]) {
                    loadRewardAd(
                        activity,
                        getAdConfig()?.showcaseDetailScreenAd?.ttAdRewardPositionId ?: "YOUR_REWARD_AD_ID",
                        type
                    )
                } else if (halfRewardAndFull[2]) {
                    loadScreenVideoAd(
                        activity,
                        true,
                        type,
                        getAdConfig()?.showcaseDetailScreenAd?.ttAdFullPositionId ?: "YOUR_FULL_SCREEN_AD_ID"
                    )
                } else if (halfRewardAndFull[0]) {
                    loadScreenVideoAd(
                        activity,
                        false,
                        type,
                        getAdConfig()?.showcaseDetailScreenAd?.ttAdHalfPositionId ?: "YOUR_HALF_SCREEN_AD_ID"
                    )
                }
                loadShowcaseDetailNum++
            }
            "photo" -> {
                //全屏
                halfRewardAndFull[2] =
                    if (getAdConfig()?.photoDetailScreenAd?.showFullAd == true) {
                        // Same rule again, driven by the photo config section and
                        // loadPhotoDetailNum.
                        loadPhotoDetailNum % getAdConfig()!!.photoDetailScreenAd!!.ttAdFullScreenCount!! == 0
                    } else {
                        false
                    }
                //激励视频
                halfRewardAndFull[1] =
                    if (getAdConfig()?.photoDetailScreenAd?.showRewardAd == true) {
                        loadPhotoDetailNum % getAdConfig()!!.photoDetailScreenAd!!.ttAdRewardCount!! == 0
                    } else {
                        false
                    }
                //半屏
                halfRewardAndFull[0] =
                    if (getAdConfig()?.photoDetailScreenAd?.showHalfAd == true) {
                        loadPhotoDetailNum % getAdConfig()!!.photoDetailScreenAd!!.ttAdHalfScreenCount!! == 0
                    } else {
                        false
                    }

                if (loadPhotoDetailNum == 1) {
                    when (getAdConfig()?.photoDetailScreenAd?.firstInLoad) {
                        "half" -> halfRewardAndFull[0] = true
                        "reward" -> halfRewardAndFull[1] = true
                        "full" -> halfRewardAndFull[2] = true
                        else -> halfRewardAndFull.fill(false)
                    }
                }

                if (halfRewardAndFull[1]) {
                    loadRewardAd(
                        activity,
                        getAdConfig()?.photoDetailScreenAd?.ttAdRewardPositionId ?: "YOUR_REWARD_AD_ID",
                        type
                    )
                } else if (halfRewardAndFull[2]) {
                    loadScreenVideoAd(
                        activity,
                        true,
                        type,
                        getAdConfig()?.photoDetailScreenAd?.ttAdFullPositionId ?: "YOUR_FULL_SCREEN_AD_ID"
                    )
                } else if (halfRewardAndFull[0]) {
                    loadScreenVideoAd(
                        activity,
                        false,
                        type,
                        getAdConfig()?.photoDetailScreenAd?.ttAdHalfPositionId ?: "YOUR_HALF_SCREEN_AD_ID"
                    )
                }
                // Incremented even when no kind was due, so the counter tracks every non-VIP photo
                // detail entry.
                loadPhotoDetailNum++
            }
        }
    }

    /**
     * 加载Feed流广告（列表广告）
     */
    fun loadListAd(context: Activity, adContainer: ViewGroup) {
        // Requests a single feed ad at screen width. The container becomes visible only after
        // showFeedAd renders successfully, and it is hidden on a load error or an empty result.
        val adNativeLoader = TTAdSdk.getAdManager().createAdNative(context)
        //请求广告，调用feed广告异步请求接口，加载到广告后展示
        adNativeLoader.loadFeedAd(
            AdSlot.Builder()
                .setCodeId(getAdConfig()?.nativeExpressAd?.ttAdPositionId ?: "YOUR_FEED_AD_ID")
                .supportRenderControl()
                .setImageAcceptedSize(getScreenWidth(), 0)
                .setAdCount(1)
                .build(),
            object : TTAdNative.FeedAdListener {
                override fun onError(code: Int, message: String) {
                    Log.e(TAG, "加载广告失败:$message")
                    // Setting the container to GONE removes it from layout, so a failed slot takes
                    // no space in the list.
                    adContainer.visibility = View.GONE
                }

                // Only the first ad is used, which matches the setAdCount(1) request.
                override fun onFeedAdLoad(ads: List<TTFeedAd>) {
                    if (ads.isEmpty()) {
                        Log.e(TAG, "加载广告成功，但返回的列表为空")
                        adContainer.visibility = View.GONE
                        return
                    }
                    Log.e(TAG, "加载广告成功")
                    showFeedAd(context, ads[0], adContainer)
                }
            }
        )
    }

    /**
     * 展示Feed流列表广告
     * @param activity 展示广告的activity
     * @param mTTFeedAd 广告实体
     */
    private fun showFeedAd(activity: Activity, mTTFeedAd: TTFeedAd, adContainer: ViewGroup) {
        //设置dislike回调
        mTTFeedAd.setDislikeCallback(
            activity,
            getDislikeCallback(mTTFeedAd, adContainer)
        )

        // Rendering is set up only for express (template) ads. For any other ad this method only
        // attaches the dislike callback and leaves the container as it was.
        val mMediationManager = mTTFeedAd.mediationManager
        //判断是否是模板feeds广告
        if (mMediationManager.isExpress) {
            Log.e(TAG, "模板feed流广告")
            // The render callback passes the ad's own width and height, which are used here only
            // for their ratio.
            mTTFeedAd.setExpressRenderListener { _, width, height, _ ->
                Log.e(TAG, "onRenderSuccess")
                // The ad view is detached from any old parent first, because an Android view may
                // have only one parent and addView throws if it already has one.
                val adView = mTTFeedAd.adView
                //计算方法：(显示feed宽度/广告宽度)*广告高度=显示feeds高度。这里使用屏幕宽。
                val ttAdWidthPx = UIUtils.getScreenWidthPx(activity).toInt()
                // The height keeps the ad's aspect ratio at screen width. For a 600x300 ad on a
                // 1080 px wide screen: 1080 * 300 / 600 = 540 px.
                val ttAdHeightPx = (ttAdWidthPx * height / width).toInt()
                (adView.parent as? ViewGroup)?.removeAllViews()
                val params = FrameLayout.LayoutParams(ttAdWidthPx, ttAdHeightPx)
                // Clearing the container first means it holds exactly one ad view, even if
                // rendering reports success again.
                adContainer.removeAllViews()
                adContainer.addView(adView, params)
                adContainer.visibility = View.VISIBLE
            }
            // render only starts rendering; layout happens in the listener above once the SDK
            // reports success.
            mTTFeedAd.render()
        }
    }

    /**
     * 模板信息流广告事件监听
     */
    private fun getExpressAdInteractionListener(mTTFeedAd: TTFeedAd, adContainer: ViewGroup): MediationExpressRenderListener =
        object : MediationExpressRenderListener {
            // A render failure hides the container, so no empty slot is left showing.
            override fun onRenderFail(view: View, msg: String, code: Int) {
                adContainer.visibility = View.GONE
                Log.e(TAG, "onRenderFail")
            }

            override fun onAdClick() {
                Log.e(TAG, "onAdClick")
            }

            override fun onAdShow() {
                Log.e(TAG, "onAdShow")
            }

            override fun onRenderSuccess(view: View, width: Float, height: Float, isExpress: Boolean) {
                Log.e(TAG, "onRenderSuccess")
                val adView = mTTFeedAd.adView

                (adView.parent as? ViewGroup)?.removeAllViews()
                // This listener sizes the ad to the full screen width and height, unlike the
                // ratio-based height in showFeedAd.
                val params = FrameLayout.LayoutParams(
                    getScreenWidth(),
                    getScreenHeight()
                )
                adContainer.removeAllViews()
                adContainer.addView(adView, params)
                adContainer.visibility = View.VISIBLE
            }
        }

    /**
     * onShow and onCancel take no action, so opening or dismissing the dislike dialog leaves the
     * ad in place.
     */
    private fun getDislikeCallback(mTTFeedAd: TTFeedAd, adContainer: ViewGroup): TTAdDislike.DislikeInteractionCallback {
        return object : TTAdDislike.DislikeInteractionCallback {
            override fun onShow() {
            }

            /**
             * Choosing a reason clears and hides the container. The feed ad object itself is not
             * touched here.
             */
            override fun onSelected(which: Int, value: String?, enforce: Boolean) {
                //当用户选择不喜欢原因后，移除广告展示
                adContainer.removeAllViews()
                adContainer.visibility = View.GONE
            }

            override fun onCancel() {

            }
        }
    }

    /**
     * 加载全屏式视频广告
     * @param activity 加载广告的activity
     * @param adID 广告代码id
     */
    private fun loadScreenVideoAd(activity: Activity, isFullScreen: Boolean = false, type: String, adID: String) {
        // Full-screen and half-screen kinds both use loadFullScreenVideoAd and differ only in the
        // position id and isFullScreen. isFullScreen is carried through to decide whether a
        // thank-you toast appears.
        val ttAdNative = TTAdSdk.getAdManager().createAdNative(activity)
        // The mediation slot asks for a muted start with volume 0.7 and bid notification, in
        // vertical orientation.
        val adSlot = AdSlot.Builder()
            .setCodeId(adID)
            .setOrientation(TTAdConstant.VERTICAL)
            .setMediationAdSlot(
                MediationAdSlot.Builder()
                    .setMuted(true)
                    .setVolume(0.7f)
                    .setBidNotify(true)
                    .build()
            ).build()

        ttAdNative.loadFullScreenVideoAd(
            adSlot, object : TTAdNative.FullScreenVideoAdListener {

                override fun onError(code: Int, message: String) {
                    Log.e(TAG, "AdError:$message")
                    // A counter is rolled back to 1 only when it reads 2, which means the failed
                    // load came from that type's first entry, because loadDetailAD has already
                    // moved it from 1 to 2. The next entry then applies the firstInLoad rule
                    // again. Failures at later counts leave the counter as it is, so the interval
                    // keeps moving.
                    when (type) {
                        "download" -> {
                            if (loadDownloadNum == 2) loadDownloadNum = 1
                        }
                        "wallpaper" -> {
                            if (loadWallpaperNum == 2) loadWallpaperNum = 1
                        }
                        "video" -> {
                            if (loadVideoDetailNum == 2) loadVideoDetailNum = 1
                        }
                        "artist" -> {
                            if (loadArtistDetailNum == 2) loadArtistDetailNum = 1
                        }
                        "photo" -> {
                            if (loadPhotoDetailNum == 2) loadPhotoDetailNum = 1
                        }
                        "showcase" -> {
                            if  (loadShowcaseDetailNum == 2) loadShowcaseDetailNum = 1
                        }
                    }
                }

                // Nothing is shown on load. Showing waits for the cached callback that carries the
                // ad.
                override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {
                    Log.e(TAG, "onFullScreenVideoAdLoad")
                }

                override fun onFullScreenVideoCached() {
                    Log.e(TAG, "onFullScreenVideoCached")
                }

                // This is the only place a full-screen video is shown, so playback starts only
                // after the SDK reports the video cached.
                override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd) {
                    Log.e(TAG, "onFullScreenVideoCached...")
                    showFullScreenVideo(activity, isFullScreen, ad, type)
                }
            }
        )
    }

    /**
     * 展示全屏视频
     * @param activity 展示广告的 activity
     * @param ad 全屏视频广告类
     */
    private fun showFullScreenVideo(activity: Activity, isFullScreen: Boolean = false, ad: TTFullScreenVideoAd, type: String) {
        // The interaction listener is set before showFullScreenVideoAd so that every show event
        // reaches it.
        ad.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
            override fun onAdShow() {
                Log.e(TAG, "onFullVideoAdShow")
            }

            override fun onAdVideoBarClick() {
            }

            override fun onAdClose() {
            }

            // Only the full-screen kind gets the thank-you toast. Half-screen completions are only
            // logged.
            override fun onVideoComplete() {
                Log.e(TAG, "onVideoComplete")
                if (isFullScreen) {
                    activity.toast(activity.getString(R.string.thanks_support), Toast.LENGTH_LONG)
                }
            }

            override fun onSkippedVideo() {
                Log.e(TAG, "onSkippedVideo")
                // A skip earns the same toast as a completion for the full-screen kind.
                if (isFullScreen) {
                    activity.toast(activity.getString(R.string.thanks_support), Toast.LENGTH_LONG)
                }
            }

        })
        (activity as BaseActivity).fullScreenVideoAd = ad
        // Before the call above shows the ad, the ad is stored on the activity. The cast needs a
        // BaseActivity, which every caller in this file supplies through loadDetailAD.
        ad.showFullScreenVideoAd(activity)
    }

    /**
     * 加载激励视频广告
     */
    fun loadRewardAd(activity: Activity, positionId: String, type: String) {

    }

    fun getAndroidId(context: Context): String? {
        // Any exception from the settings lookup is printed and turned into null. Otherwise the
        // looked-up value is returned as it is.
        return try {
            Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Opens adconfig.json from the app's assets through the application instance and parses the
     * whole text with Gson into ADConfig.
     */
    fun loadAssetsADConfig(): ADConfig {
        val inputStream: InputStream =
            ResplashApplication.instance!!.resources.assets.open("adconfig.json")
        val bufferedReader = BufferedReader(InputStreamReader(inputStream))
        var line: String?
        var jsonStr = ""
        // Lines are joined without separators. JSON treats line breaks between tokens as
        // whitespace and forbids raw line breaks inside strings, so the parsed result is the same.
        while (bufferedReader.readLine().also { line = it } != null) {
            jsonStr += line
        }
        // Closing the buffered reader also closes the wrapped reader and the asset stream beneath
        // it.
        bufferedReader.close()
        return Gson().fromJson(jsonStr, ADConfig::class.java)
    }
}
