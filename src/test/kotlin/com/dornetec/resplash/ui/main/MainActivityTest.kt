/*
 * Tests the main activity: tab fragments held under tags "0", "1" and "3" and shown or hidden as
 * bottom buttons are clicked, and exit on a second back press. It also covers the donate dialog
 * three seconds after start for non-VIP users, a single network callback after recreation, the
 * Mine tab's view rebuilt after a sign-in, and the replay of a saved login plus the ad config
 * fetch when the network returns. setUp clears userInfoLiveData and serverADConfig, global state
 * that would otherwise carry over between tests. The dialog's timing is driven with ShadowLooper,
 * so delays pass without real waiting.
 */
package com.dornetec.resplash.ui.main

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dornetec.resplash.R
import com.dornetec.resplash.ResplashApplication
import com.dornetec.resplash.Screen
import com.dornetec.resplash.Screens
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.data.ttad.NativeExpressAdConfig
import com.dornetec.resplash.data.user.model.UserInfo
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.server.ResplashServer
import com.dornetec.resplash.tabPage
import com.dornetec.resplash.ui.discovery.DiscoveryFragment
import com.dornetec.resplash.ui.donation.DonationActivity
import com.dornetec.resplash.ui.landscape.LandscapeFragment
import com.dornetec.resplash.ui.user.UserViewModel
import com.dornetec.resplash.util.TBKSignUtil
import com.dornetec.resplash.util.saveUserInfo
import com.dornetec.resplash.util.serverADConfig
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The start (MainActivity): its tabs, back to exit, the donate nag, the network callback. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule
    val screens = Screens()
    /**
     * Looked up from Koin on every read, so it always returns the instance of the current app.
     */
    private val prefs get() = GlobalContext.get().get<SharedPreferencesRepository>()

    @Before
    fun setUp() {
        // Starts every test signed out and with no ad config cached, since both are held in global
        // state.
        ResplashApplication.userInfoLiveData.value = null
        serverADConfig = null
    }

    /**
     * Returns the largest adapter item count of any RecyclerView under view, searched recursively;
     * for example, a grid of 24 photos beside an empty list gives 24, and no recycler at all gives
     * 0.
     */
    private fun rows(view: View?): Int = when (view) {
        is RecyclerView -> view.adapter?.itemCount ?: 0
        is ViewGroup -> (0 until view.childCount).maxOfOrNull { rows(view.getChildAt(it)) } ?: 0
        else -> 0
    }

    @Test
    fun startShowsHomeWithTheServersPhotosAndTabsSwitch() {
        val activity = screens.startMain()
        val home = activity.supportFragmentManager.findFragmentByTag("0")
        assertTrue(home is MainFragment)
        // Waits until some list inside the Home fragment's view has rows, which shows that the
        // server's photos arrived.
        awaitMain(10_000) { rows(home!!.view).takeIf { it > 0 } }

        activity.findViewById<View>(R.id.main_bottom_landscape_button).performClick()
        val landscape = awaitMain { activity.supportFragmentManager.findFragmentByTag("1") }
        assertTrue(landscape is LandscapeFragment)
        // Switching tabs hides the previous fragment instead of removing it, so the same Home
        // instance is reused when it returns.
        assertTrue(home!!.isHidden)
        activity.findViewById<View>(R.id.main_bottom_artist_button).performClick()
        val discovery = activity.tabPage<DiscoveryFragment>()
        assertEquals(discovery, activity.supportFragmentManager.findFragmentByTag("3"))
        val pager = discovery.requireView().findViewById<ViewPager>(R.id.view_pager).adapter!!
        assertEquals(listOf(R.string.artist, R.string.general_user, R.string.showcase, R.string.rank, R.string.goods)
            .map { activity.getString(it) }, (0 until pager.count).map { pager.getPageTitle(it).toString() })
        activity.findViewById<View>(R.id.main_bottom_home_button).performClick()
        // Going back to Home must show the same instance again and hide Landscape.
        awaitMain { home.takeIf { !it.isHidden } }
        assertTrue(landscape!!.isHidden)
    }

    @Test
    fun backExitsOnlyOnASecondPressWithinTwoSeconds() {
        val activity = screens.startMain()
        // The first press only shows the toast and does not finish; no time passes before the
        // second press, so that press falls within the window and finishes.
        activity.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun threeSecondsAfterStartOnlyANonVipUserIsAskedToDonate_andDonatingOpensTheDonationScreen() {
        // With VIP stored as true, no dialog may appear even after three seconds.
        prefs.sharedPreferences.edit().putBoolean(SharedPreferencesRepository.KEY_VIP, true).commit()
        screens.startMain()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertNull(ShadowDialog.getLatestDialog())

        prefs.sharedPreferences.edit().putBoolean(SharedPreferencesRepository.KEY_VIP, false).commit()
        val activity = screens.startMain()
        // Nothing at two seconds, a dialog after one more second, so the delay lies between two
        // and three seconds.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertNull(ShadowDialog.getLatestDialog())
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.donate_dialog_message), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(DonationActivity::class.java.name, awaitMain { shadowOf(activity).nextStartedActivity }.component!!.className)
    }

    @Test
    fun aStartScreenMadeAgainLeavesOneNetworkCallback() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        screens.recreate(screens.startMain())
        // Recreating the main screen must leave exactly one registered network callback, not one
        // per instance.
        assertEquals(1, shadowOf(connectivity).networkCallbacks.size)
    }

    @Test
    fun theMineTabsViewMadeAgainShowsTheUserWhoSignedInMeanwhile() {
        val activity = screens.startMain(R.id.main_bottom_mine_button)
        val mine = activity.tabPage<MineFragment>()
        // Detaching destroys the fragment's view but keeps the fragment; the user signs in while
        // it has no view.
        activity.supportFragmentManager.beginTransaction().detach(mine).commitNow()
        Screen.settle()
        ResplashApplication.userInfoLiveData.value = UserInfo("7", "ann@example.com", "Ann", null, null, null, null, "2", "3", "4", 0)
        // Attaching builds a new view, which must show the user set while the fragment was
        // detached, including the photo count passed as "2".
        activity.supportFragmentManager.beginTransaction().attach(mine).commitNow()
        awaitMain { mine.view?.findViewById<TextView>(R.id.user_name_text_view)?.text?.toString()?.takeIf { it == "Ann" } }
        assertEquals("2", mine.requireView().findViewById<TextView>(R.id.photos_count_text_view).text.toString())
    }

    @Test
    fun whenTheNetworkComesTheSavedLoginIsReplayedAndTheAdConfigFetched() {
        val email = "back-online@example.com"
        // The password is hashed the same way the app hashes it before storing or sending it.
        val password = TBKSignUtil.passwordMd5Encode("secret1")
        GlobalContext.get().get<UserViewModel>().getVerifyCode(email, "register").observeForever { }
        val code = awaitMain { ResplashServer.verifyCode(email, "register") }
        GlobalContext.get().get<UserViewModel>().registerUser(email, password, code).let { done ->
            done.observeForever { }
            // Registers a fresh account on the server: the verify code is requested, read back
            // from the server state and sent with the registration, and the test waits for the
            // result.
            awaitMain { done.value }
        }
        // Saves the login to prefs, which the Home tab replays on start.
        saveUserInfo(prefs, mapOf("email" to email, "password" to password))
        ResplashServer.state.adConfig = ResplashServer.state.adConfig.copy(nativeExpressAd = NativeExpressAdConfig(false, "online"))

        // offline at start: the login that the Home tab replays fails
        var refused = false
        // Every login now answers 503, as if offline, and sets refused so the test knows the
        // replay happened.
        ResplashServer.override("/comic/user/login") { refused = true; MockResponse().setResponseCode(503) }
        screens.startMain()
        awaitMain { refused.takeIf { it } }
        Screen.settle()
        assertNull(ResplashApplication.userInfoLiveData.value)
        // After the failed replay the app must have neither a user nor a server ad config.
        assertNull(serverADConfig)

        // Drops the overrides, so later login and ad config requests reach the normal server
        // answers.
        ResplashServer.dispatcher!!.overrides.clear()
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val callbacks = shadowOf(connectivity).networkCallbacks
        // the system calls back on its own thread
        Thread { callbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) } }.apply { start(); join() }
        assertEquals(email, awaitMain { ResplashApplication.userInfoLiveData.value }.email)
        // The network callback must also fetch the ad config, which carries the "online" position
        // id set above.
        assertEquals("online", awaitMain { serverADConfig }.nativeExpressAd!!.ttAdPositionId)
    }
}
