/*
 * Holds the ad configuration and picks which copy to use: the server's copy if it has arrived,
 * otherwise the one read from assets, which is cached after the first good read. Also gives the
 * full screen size from the system display metrics.
 */
package com.dornetec.resplash.util

import android.content.res.Resources
import com.dornetec.resplash.data.ttad.ADConfig

/** The ad config the server gave (ADConfigViewModel keeps it here); null until it answers. */
@Volatile
var serverADConfig: ADConfig? = null

/**
 * Cache of the assets copy; a failed read leaves it null, so the next call tries again.
 */
private var assetsADConfig: ADConfig? = null

/** Set once TTAdSdk.start has been called, so the SDK is started once per process. */
var sInit = false

/**
 * The server's ad config, else the one shipped in assets/adconfig.json; null when neither can be
 * read.
 */
fun getAdConfig(): ADConfig? {
    // The server copy always wins, even after the assets copy has been cached.
    serverADConfig?.let { return it }
    assetsADConfig?.let { return it }
    return try {
        TTADUtils.loadAssetsADConfig().also { assetsADConfig = it }
    } catch (e: Exception) {
        null
    }
}

/**
 * System resources give the display size without depending on any context.
 */
fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels
