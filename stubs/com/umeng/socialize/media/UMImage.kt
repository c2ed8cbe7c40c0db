// Stand-in for Umeng's com.umeng.socialize.media.UMImage (not served): the members the app calls.
package com.umeng.socialize.media

import android.content.Context

class UMImage(context: Context, url: String?) {
    fun setThumb(thumb: UMImage) {
    }
}
