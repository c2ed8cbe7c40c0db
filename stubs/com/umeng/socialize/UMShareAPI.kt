// Stand-in for Umeng's social SDK, com.umeng.socialize (not served): the members the app calls.
// No platform is reachable: sign-in (getPlatformInfo) and share answer onError.
package com.umeng.socialize

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.shareboard.ShareBoardConfig
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener

internal fun unavailable(platform: SHARE_MEDIA) = UnsupportedOperationException("$platform is not available")

internal fun later(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

class UMShareAPI private constructor() {
    fun getPlatformInfo(activity: Activity, platform: SHARE_MEDIA, listener: UMAuthListener) {
        later {
            listener.onStart(platform)
            listener.onError(platform, ACTION_GET_PROFILE, unavailable(platform))
        }
    }

    /**
     * Empty, so results coming back from a platform's sign-in or share screen are dropped; Umeng's
     * version hands them to that platform's handler.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    fun onSaveInstanceState(outState: Bundle) {
    }

    fun release() {
    }

    companion object {
        private const val ACTION_GET_PROFILE = 2
        private val instance = UMShareAPI()

        @JvmStatic
        fun get(context: Context): UMShareAPI = instance
    }
}

interface UMAuthListener {
    fun onStart(platform: SHARE_MEDIA)
    fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String?>)
    fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable)
    fun onCancel(platform: SHARE_MEDIA, action: Int)
}

interface UMShareListener {
    fun onStart(platform: SHARE_MEDIA)
    fun onResult(platform: SHARE_MEDIA)
    fun onError(platform: SHARE_MEDIA, t: Throwable)
    fun onCancel(platform: SHARE_MEDIA)
}

class ShareAction(private val activity: Activity) {
    private var platform: SHARE_MEDIA? = null
    private var callback: UMShareListener? = null

    fun setDisplayList(vararg platforms: SHARE_MEDIA) = this

    fun setShareboardclickCallback(listener: ShareBoardlistener) = this

    /** The share board lists the installed platforms' apps: with none reachable it does not open. */
    fun open(config: ShareBoardConfig) {
    }

    /**
     * The image is dropped, whereas Umeng attaches it to the content being shared.
     */
    fun withMedia(image: UMImage) = this

    fun setPlatform(platform: SHARE_MEDIA) = apply { this.platform = platform }

    fun setCallback(listener: UMShareListener) = apply { callback = listener }

    fun share() {
        val platform = platform ?: return
        val listener = callback ?: return
        later {
            listener.onStart(platform)
            listener.onError(platform, unavailable(platform))
        }
    }
}
