/*
 * Opens a fixed ringtone page by overriding WebViewActivity's title and URL getters, so the intent
 * extras are not read.
 */
package com.dornetec.resplash.ui.web

import com.dornetec.resplash.R

/** The ringtone page of the Mine menu. */
class RingWebViewActivity : WebViewActivity() {

    override val webTitle: String get() = getString(R.string.ring_title)
    override val webUrl: String get() = "https://www.site.example/comic/html/xiaomi/ring.html"
}
