/*
 * Maps the theme string to a Custom Tabs colour scheme, with null or any unknown value meaning the
 * system scheme, then builds the intent and launches it. If that launch throws, a plain
 * ACTION_VIEW intent opens the same URI instead.
 */
package com.dornetec.resplash.util.customtabs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

/**
 * Opens web links in a Custom Tab, in the colour scheme of the app's theme setting ("dark", "light",
 * or anything else for the system's); without a browser that handles Custom Tabs, in any browser.
 */
object CustomTabsHelper {

    fun openCustomTab(activity: Activity, uri: Uri, theme: String?) {
        val colorScheme = when (theme) {
            "dark" -> CustomTabsIntent.COLOR_SCHEME_DARK
            "light" -> CustomTabsIntent.COLOR_SCHEME_LIGHT
            else -> CustomTabsIntent.COLOR_SCHEME_SYSTEM
        }
        val customTabsIntent = CustomTabsIntent.Builder()
            .setColorScheme(colorScheme)
            .build()
        // Any exception is caught here, not only a missing-activity one; if the ACTION_VIEW
        // fallback also fails, that exception reaches the caller.
        try {
            customTabsIntent.launchUrl(activity, uri)
        } catch (e: Exception) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }
}
