package com.dornetec.resplash.pay

import android.content.pm.PackageInfo
import com.dornetec.resplash.ResplashApplication
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.server.ResplashServer
import com.dornetec.resplash.ui.pay.alipay.AlipayActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AlipayTest {

    @Before
    fun setUp() {
        ResplashServer.start()
    }

    @After
    fun tearDown() = ResplashServer.stop()

    @Test
    fun withoutTheAlipayAppThePayButtonAsksToInstallIt() {
        val activity = Robolectric.buildActivity(AlipayActivity::class.java).setup().get()
        activity.binding.alipayClientButton.performClick()
        assertEquals("请先安装支付宝APP", ShadowToast.getTextOfLatestToast())
        assertEquals(0, ResplashServer.state.orders.size)
    }

    @Test
    fun theServersOrderIsNotPaidAndMakesNobodyVip() {
        val activity = Robolectric.buildActivity(AlipayActivity::class.java).setup().get()
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })
        activity.binding.alipayClientButton.performClick()

        awaitMain { ShadowToast.getTextOfLatestToast()?.takeIf { it == "支付失败" } }
        assertEquals(listOf("alipay"), ResplashServer.state.orders.map { it.channel })
        assertFalse(ResplashApplication.userVIPLiveData.value!!)
    }
}
