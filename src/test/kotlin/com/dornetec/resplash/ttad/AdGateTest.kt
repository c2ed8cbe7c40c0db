package com.dornetec.resplash.ttad

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dornetec.resplash.R
import com.dornetec.resplash.TestHostActivity
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.data.ttad.NativeExpressAdConfig
import com.dornetec.resplash.serverPhoto
import com.dornetec.resplash.server.ResplashServer
import com.dornetec.resplash.ui.donation.DonationActivity
import com.dornetec.resplash.ui.ttad.ADConfigViewModel
import com.dornetec.resplash.util.TTADUtils
import com.dornetec.resplash.util.getAdConfig
import com.dornetec.resplash.util.serverADConfig
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AdGateTest {

    @Before
    fun setUp() {
        ResplashServer.start()
        serverADConfig = null
    }

    @After
    fun tearDown() = ResplashServer.stop()

    private fun fetchAdConfig() = GlobalContext.get().get<ADConfigViewModel>().adConfigLiveData.let { live ->
        live.observeForever { }
        awaitMain { live.value }
    }

    @Test
    fun vipPhotoForNonVipUserShowsTheDonateDialogAndDoesNotDownload() {
        val config = fetchAdConfig()
        assertFalse(config!!.showAd!! || config.directDownload!!)
        val activity = Robolectric.buildActivity(TestHostActivity::class.java).setup().get()
        var downloaded = false
        TTADUtils.showDownloadADOrDonateDialog(activity, serverPhoto(vip = 1).vip, "download") { downloaded = true }

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.donate_message), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitMain { true }
        assertEquals(DonationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(downloaded)
    }

    @Test
    fun freePhotoRunsTheActionAtOnce() {
        val activity = Robolectric.buildActivity(TestHostActivity::class.java).setup().get()
        var downloaded = false
        TTADUtils.showDownloadADOrDonateDialog(activity, serverPhoto(vip = 0).vip, "download") { downloaded = true }
        assertTrue(downloaded)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun adConfigComesFromTheServer() {
        ResplashServer.state.adConfig = ResplashServer.state.adConfig.copy(
            nativeExpressAd = NativeExpressAdConfig(false, "server-feed")
        )
        assertEquals("server-feed", fetchAdConfig()!!.nativeExpressAd!!.ttAdPositionId)
        assertEquals("server-feed", getAdConfig()!!.nativeExpressAd!!.ttAdPositionId)
    }

    @Test
    fun adConfigComesFromTheAssetsWhenTheServerFails() {
        ResplashServer.override("/comic/ad/config") { MockResponse().setResponseCode(500) }
        val config = fetchAdConfig()!!
        assertEquals(false, config.showAd)
        assertNull(config.nativeExpressAd!!.ttAdPositionId)
        assertEquals(config, getAdConfig())
    }
}
