// Stand-in for Umeng's com.umeng.commonsdk.UMConfigure (not served): the members the app calls. Init is a no-op.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    @JvmStatic
    fun preInit(context: Context, appKey: String, channel: String) {
    }
}
