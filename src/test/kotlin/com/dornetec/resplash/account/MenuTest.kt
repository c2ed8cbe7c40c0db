package com.dornetec.resplash.account

import android.view.View
import com.dornetec.resplash.R
import com.dornetec.resplash.ResplashApplication
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.server.ResplashServer
import com.dornetec.resplash.ui.login.LoginActivity
import com.dornetec.resplash.ui.main.MainActivity
import com.dornetec.resplash.ui.main.MainBottomNavigationDrawer
import com.dornetec.resplash.ui.settings.SettingsActivity
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Home drawer's choices open their screens (the Mine tab not opened); personal ones ask for login. */
@RunWith(RobolectricTestRunner::class)
class MenuTest {

    private val screens = Screens()

    @Before
    fun setUp() {
        ResplashServer.start()
        ResplashApplication.userInfoLiveData.value = null
    }

    @After
    fun tearDown() {
        screens.closeAll()
        ResplashServer.stop()
    }

    @Test
    fun drawerChoicesOpenTheirScreenAndCloseTheDrawer() {
        val activity = screens.open(MainActivity::class.java)
        val home = activity.supportFragmentManager.findFragmentByTag("0")!!
        fun pick(item: Int): String {
            home.requireView().findViewById<View>(R.id.header_image_view).performClick()
            val drawer = awaitMain {
                home.childFragmentManager.fragments.filterIsInstance<MainBottomNavigationDrawer>().firstOrNull { it.dialog?.isShowing == true }
            }
            drawer.dialog!!.findViewById<NavigationView>(R.id.drawer_navigation_view).menu.performIdentifierAction(item, 0)
            awaitMain { drawer.takeIf { !it.isAdded } }
            return awaitMain { shadowOf(activity).nextStartedActivity }.component!!.className
        }
        assertEquals(SettingsActivity::class.java.name, pick(R.id.action_settings))
        assertEquals(LoginActivity::class.java.name, pick(R.id.action_favorite))
    }
}
