/*
 * Records every activity opened through this rule together with its controller, so comeBack and
 * recreate can drive its lifecycle and after can tear it down. The Mine-tab helpers start
 * MainActivity, click inside MineFragment, then build whichever activity that click asked to
 * start; Robolectric records started intents instead of launching them.
 */
package com.dornetec.resplash

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dornetec.resplash.server.ResplashServer
import com.dornetec.resplash.ui.main.MainActivity
import com.dornetec.resplash.ui.main.MineFragment
import com.google.android.material.navigation.NavigationView
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * A test's rule: the server stand-in runs for each test, and the app's screens the test opens are destroyed
 * after it (before the server stops), so none keeps observing the app's user.
 */
class Screens : ExternalResource() {
    private val controllers = mutableListOf<ActivityController<*>>()

    /**
     * The controller is recorded before setup, which runs create, start, postCreate, resume and
     * visible.
     */
    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { controllers += it }.setup().get()

    /** [activity] leaves the screen and comes back to it, as when the user returns to the app. */
    fun comeBack(activity: Activity) {
        // single throws unless exactly one recorded controller holds this activity, for example
        // when the activity was built through Robolectric directly.
        controllers.single { it.get() === activity }.pause().stop().start().resume()
    }

    /** [activity] is destroyed and made again from its saved state, as on a rotation; the new one. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> recreate(activity: T): T = controllers.single { it.get() === activity }.recreate().get() as T

    /** The app as it starts, MainActivity (the manifest's launcher), with the bottom button [tab] tapped. */
    fun startMain(@IdRes tab: Int = R.id.main_bottom_home_button): MainActivity =
        open(MainActivity::class.java).apply { findViewById<View>(tab).performClick() }

    /** The screen that a tap on the Mine tab's view [view] opens. */
    fun <T : Activity> openFromMineTab(@IdRes view: Int, cls: Class<T>): T {
        // nextStartedActivity is the intent the click recorded, or null if nothing was started, in
        // which case cls is built with a null intent.
        val main = startMain(R.id.main_bottom_mine_button)
        main.tabPage<MineFragment>().requireView().findViewById<View>(view).performClick()
        return open(cls, shadowOf(main).nextStartedActivity)
    }

    /** The screen that the Mine tab's menu item [item] opens, as a tap on it does. */
    fun <T : Activity> openFromMenu(@IdRes item: Int, cls: Class<T>): T {
        val main = startMain(R.id.main_bottom_mine_button)
        main.tabPage<MineFragment>().requireView().findViewById<NavigationView>(R.id.drawer_navigation_view).menu
            .performIdentifierAction(item, 0)
        // awaitMain keeps idling the main looper until an intent is recorded, which covers a
        // handler that starts the activity from a posted task; it gives up after 5 s.
        return open(cls, awaitMain { shadowOf(main).nextStartedActivity })
    }

    override fun before() {
        ResplashServer.start()
    }

    override fun after() {
        // Screens are destroyed before ResplashServer stops, and the list is cleared so that the
        // next test using this rule instance starts empty.
        controllers.forEach { it.pause().stop().destroy() }
        controllers.clear()
        ResplashServer.stop()
    }
}

/** The open tab of MainActivity if it is an [F], else its page of type [F] (tabs keep their pages loaded). */
inline fun <reified F : Fragment> MainActivity.tabPage(): F = awaitMain {
    // Takes the visible top-level fragments plus one level of their children, so tab pages held as
    // child fragments are found. The first match with a view wins, and awaitMain retries until one
    // appears.
    supportFragmentManager.fragments.filter { !it.isHidden }.flatMap { listOf(it) + it.childFragmentManager.fragments }
        .filterIsInstance<F>().firstOrNull { it.view != null }
}

/** The fragment of type [F] that this screen shows, once its view is made. */
inline fun <reified F : Fragment> FragmentActivity.page(): F =
    awaitMain { supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull { it.view != null } }
