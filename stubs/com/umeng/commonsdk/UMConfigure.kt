// Stand-in for Umeng's com.umeng.commonsdk.UMConfigure (not served): the members the app calls. Init is a no-op.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    @JvmStatic
    fun preInit(context: Context, appKey: String, channel: String) {
    }

    const val DEVICE_TYPE_PHONE = 1

    @JvmStatic
    fun init(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String) {
    }
}
