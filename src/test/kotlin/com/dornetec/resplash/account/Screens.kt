package com.dornetec.resplash.account

import android.app.Activity
import android.content.Intent
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/** Opens the app's screens for a test and destroys them after it, so none keeps observing the app's user. */
class Screens {
    private val controllers = mutableListOf<ActivityController<*>>()

    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { controllers += it }.setup().get()

    fun closeAll() {
        controllers.forEach { it.pause().stop().destroy() }
        controllers.clear()
    }
}
