/*
 * Covers navigation entry points: the drawer opened from the Home tab's header image and the
 * deep-link RoutingActivity. setUp clears the user so the drawer's personal choices lead to the
 * login screen. pick() opens the drawer, waits for its title, chooses an item by id, waits for the
 * drawer to go away, and returns the class name of the activity the choice started. Each pick
 * opens a new drawer, so it looks for the one whose dialog is showing.
 */
package com.dornetec.resplash.account

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.dornetec.resplash.R
import com.dornetec.resplash.ResplashApplication
import com.dornetec.resplash.Screens
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.ui.login.LoginActivity
import com.dornetec.resplash.ui.main.MainActivity
import com.dornetec.resplash.ui.main.MainBottomNavigationDrawer
import com.dornetec.resplash.ui.routing.RoutingActivity
import com.dornetec.resplash.ui.settings.SettingsActivity
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Navigation: the Home drawer's choices (personal ones ask for login) and the deep link. */
@RunWith(RobolectricTestRunner::class)
class MenuTest {

    @get:Rule
    val screens = Screens()

    @Before
    fun setUp() {
        ResplashApplication.userInfoLiveData.value = null
    }

    @Test
    fun signedOutDrawerShowsTheAppName_opensTheChosenScreen_personalChoicesAskForLogin() {
        val activity = screens.open(MainActivity::class.java)
        // Tag "0" is the Home tab's fragment.
        val home = activity.supportFragmentManager.findFragmentByTag("0")!!
        fun pick(item: Int): String {
            home.requireView().findViewById<View>(R.id.header_image_view).performClick()
            val drawer = awaitMain {
                // The drawer is a child fragment of Home. Only an instance whose dialog is showing
                // is taken, so a dismissed one from an earlier pick is never reused.
                home.childFragmentManager.fragments.filterIsInstance<MainBottomNavigationDrawer>().firstOrNull { it.dialog?.isShowing == true }
            }
            assertEquals(home.getString(R.string.app_name),
                awaitMain { drawer.dialog!!.findViewById<TextView>(R.id.header_title).text.toString().takeIf { it.isNotEmpty() } })
            drawer.dialog!!.findViewById<NavigationView>(R.id.drawer_navigation_view).menu.performIdentifierAction(item, 0)
            // The started Intent is read only after the drawer has been removed, which happens
            // once the choice has been handled.
            awaitMain { drawer.takeIf { !it.isAdded } }
            return awaitMain { shadowOf(activity).nextStartedActivity }.component!!.className
        }
        assertEquals(SettingsActivity::class.java.name, pick(R.id.action_settings))
        // Favourites is a personal choice, so a signed-out user is sent to LoginActivity instead.
        assertEquals(LoginActivity::class.java.name, pick(R.id.action_favorite))
    }

    @Test
    fun aDeepLinkOpensHomeAndOneWithoutAddressSaysOops() {
        val link = screens.open(RoutingActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://www.site.example/comic/photo/ve001")))
        // A photo link is handed on to MainActivity, and the routing screen finishes itself.
        assertEquals(MainActivity::class.java.name, shadowOf(link).nextStartedActivity.component!!.className)
        assertTrue(link.isFinishing)

        // An ACTION_VIEW Intent with no data starts nothing and shows the oops toast.
        val empty = screens.open(RoutingActivity::class.java, Intent(Intent.ACTION_VIEW))
        assertNull(shadowOf(empty).nextStartedActivity)
        assertEquals(empty.getString(R.string.oops), ShadowToast.getTextOfLatestToast())
    }
}
