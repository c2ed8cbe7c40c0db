package com.dornetec.resplash.ui.main

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dornetec.resplash.R
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.server.ResplashServer
import com.dornetec.resplash.ui.discovery.DiscoveryFragment
import com.dornetec.resplash.ui.landscape.LandscapeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun server() {
        ResplashServer.start()
    }

    @After
    fun stop() = ResplashServer.stop()

    private fun rows(view: View?): Int = when (view) {
        is RecyclerView -> view.adapter?.itemCount ?: 0
        is ViewGroup -> (0 until view.childCount).maxOfOrNull { rows(view.getChildAt(it)) } ?: 0
        else -> 0
    }

    @Test
    fun startShowsHomeWithTheServersPhotosAndTabsSwitch() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = activity.supportFragmentManager.findFragmentByTag("0")
        assertTrue(home is MainFragment)
        awaitMain(10_000) { rows(home!!.view).takeIf { it > 0 } }

        activity.findViewById<View>(R.id.main_bottom_landscape_button).performClick()
        val landscape = awaitMain { activity.supportFragmentManager.findFragmentByTag("1") }
        assertTrue(landscape is LandscapeFragment)
        assertTrue(home!!.isHidden)
        activity.findViewById<View>(R.id.main_bottom_artist_button).performClick()
        assertTrue(awaitMain { activity.supportFragmentManager.findFragmentByTag("3") } is DiscoveryFragment)
        activity.findViewById<View>(R.id.main_bottom_home_button).performClick()
        awaitMain { home.takeIf { !it.isHidden } }
        assertTrue(landscape!!.isHidden)
    }

    @Test
    fun backExitsOnlyOnASecondPressWithinTwoSeconds() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
