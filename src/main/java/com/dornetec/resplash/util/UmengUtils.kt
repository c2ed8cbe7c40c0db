/*
 * Starts the Umeng common SDK with the fixed app key and channel below, reporting the device as a
 * phone.
 */
package com.dornetec.resplash.util

import android.content.Context
import com.umeng.commonsdk.UMConfigure

/** Umeng start-up (statistics and the QQ / WeChat / Weibo sign-in of the Mine tab). */
object UmengUtils {

    private const val APP_KEY = "YOUR_UMENG_APP_KEY"
    private const val CHANNEL = "xiaomi"

    fun initUmeng(context: Context) {
        UMConfigure.init(context, APP_KEY, CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, "")
    }
}
