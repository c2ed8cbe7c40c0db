/*
 * Checks two gates: a non-VIP user who taps download on a VIP photo gets the donate dialog, which
 * leads to the donation screen while the download count stays at zero. It also checks where the ad
 * config comes from: ADConfigViewModel publishes what ResplashServer answers, or, when that
 * endpoint answers 500, a fallback with showAd false and no position id. Each test starts with
 * serverADConfig cleared. fetchAdConfig and getAdConfig are compared against each other, so both
 * must report the same config.
 */
package com.dornetec.resplash.ttad

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dornetec.resplash.R
import com.dornetec.resplash.Screen
import com.dornetec.resplash.Screens
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.data.ttad.NativeExpressAdConfig
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.tabPage
import com.dornetec.resplash.ui.main.MainNewPhotoFragment
import com.dornetec.resplash.ui.photo.detail.DetailViewPagerFragment
import com.dornetec.resplash.ui.photo.detail.WallPhotoDetailViewPagerActivity
import com.dornetec.resplash.server.ResplashServer
import com.dornetec.resplash.ui.donation.DonationActivity
import com.dornetec.resplash.ui.ttad.ADConfigViewModel
import com.dornetec.resplash.util.getAdConfig
import com.dornetec.resplash.util.serverADConfig
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AdGateTest {

    @Before
    fun setUp() {
        // serverADConfig is global and outlives a single test, so it is cleared here; otherwise a
        // config stored by an earlier test could satisfy this test's assertions.
        serverADConfig = null
    }

    @get:Rule
    val screens = Screens()

    /**
     * The empty observer makes the LiveData active, which a lazily started source needs before it
     * yields anything; awaitMain then waits for a non-null value and returns it.
     */
    private fun fetchAdConfig() = GlobalContext.get().get<ADConfigViewModel>().adConfigLiveData.let { live ->
        live.observeForever { }
        awaitMain { live.value }
    }

    @Test
    fun downloadingAVipPhotoAsksANonVipUserToDonate_andDownloadsNothing() {
        val home = screens.startMain().tabPage<MainNewPhotoFragment>()
        // Waits until the loaded page holds at least one photo with vip == 1, so the server's
        // first page must contain such a photo.
        val photos = awaitMain { home.pagedListAdapter.currentList?.takeIf { list -> list.any { it?.vip == 1 } } }
        val position = photos.indexOfFirst { it?.vip == 1 }
        // The tap goes through the fragment's item callback, which only records a started intent;
        // screens.open turns that intent into a running pager activity.
        home.itemEventCallback.onPhotoClick(photos[position]!!, position)
        val pager = screens.open(WallPhotoDetailViewPagerActivity::class.java, shadowOf(home.requireActivity()).nextStartedActivity)
        // Write storage permission is granted before the click, so a permission request does not
        // stand between the click and the VIP check.
        shadowOf(pager.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The pager can hold fragments for neighbouring pages; the one wanted matches the tapped
        // photo's id and already has a view to click in.
        val page = awaitMain {
            pager.supportFragmentManager.fragments.filterIsInstance<DetailViewPagerFragment>()
                .firstOrNull { it.photo.id == photos[position]!!.id && it.view != null }
        }
        page.requireView().findViewById<View>(R.id.download_button).performClick()

        // Waits for the dialog that the click shows and casts it, so any other dialog type keeps
        // the wait going.
        val dialog = awaitMain { ShadowDialog.getLatestDialog() as? AlertDialog }
        assertEquals(pager.getString(R.string.donate_message), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(DonationActivity::class.java.name, awaitMain { shadowOf(pager).nextStartedActivity }.component!!.className)
        // Lets queued work finish, so a download started in the background would already be
        // counted before the count is read.
        Screen.settle()
        assertEquals(0, GlobalContext.get().get<SharedPreferencesRepository>().downloadPhotoCount)
    }

    @Test
    fun adConfigComesFromTheServer() {
        // Gives the server's config a distinctive position id, so the value read back shows which
        // source the app used.
        ResplashServer.state.adConfig = ResplashServer.state.adConfig.copy(
            nativeExpressAd = NativeExpressAdConfig(false, "server-feed")
        )
        assertEquals("server-feed", fetchAdConfig()!!.nativeExpressAd!!.ttAdPositionId)
        // After the fetch, getAdConfig must return the same server value that the LiveData
        // delivered.
        assertEquals("server-feed", getAdConfig()!!.nativeExpressAd!!.ttAdPositionId)
    }

    @Test
    fun adConfigComesFromTheAssetsWhenTheServerFails() {
        // Every request to the ad config path now fails with 500, which forces the app onto its
        // fallback.
        ResplashServer.override("/comic/ad/config") { MockResponse().setResponseCode(500) }
        val config = fetchAdConfig()!!
        assertEquals(false, config.showAd)
        assertNull(config.nativeExpressAd!!.ttAdPositionId)
        // getAdConfig must return a config equal to the fallback that was just delivered.
        assertEquals(config, getAdConfig())
    }
}
