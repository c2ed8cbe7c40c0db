/*
 * Checks the pay screen that the Mine tab's donate button opens. Without the Alipay client
 * installed, the pay button only shows a toast and places no order. With the client package
 * installed, it asks the server for an alipay order, ends in a failure toast and does not make the
 * user VIP. The WeChat button asks the server for a wechat order.
 */
package com.dornetec.resplash.pay

import android.content.pm.PackageInfo
import com.dornetec.resplash.R
import com.dornetec.resplash.ResplashApplication
import com.dornetec.resplash.Screens
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.server.ResplashServer
import com.dornetec.resplash.ui.pay.alipay.AlipayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AlipayTest {

    @get:Rule
    val screens = Screens()

    /** The pay screen as the Mine tab's donate button opens it. */
    private fun payScreen(): AlipayActivity = screens.openFromMineTab(R.id.donate_button, AlipayActivity::class.java)

    @Test
    fun withoutTheAlipayAppThePayButtonAsksToInstallIt() {
        val activity = payScreen()
        activity.binding.alipayClientButton.performClick()
        assertEquals("请先安装支付宝APP", ShadowToast.getTextOfLatestToast())
        // The client check fails first, so no order reaches the server.
        assertEquals(0, ResplashServer.state.orders.size)
    }

    @Test
    fun theServersOrderIsNotPaidAndMakesNobodyVip() {
        val activity = payScreen()
        // Installing this package name in the package manager shadow makes the client appear to be
        // installed.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })
        activity.binding.alipayClientButton.performClick()

        awaitMain { ShadowToast.getTextOfLatestToast()?.takeIf { it == "支付失败" } }
        // Exactly one order was recorded, and its channel is alipay.
        assertEquals(listOf("alipay"), ResplashServer.state.orders.map { it.channel })
        // userVIPLiveData stays false after the failed payment.
        assertFalse(ResplashApplication.userVIPLiveData.value!!)
    }

    @Test
    fun theWechatButtonAsksTheServerForAWechatOrder() {
        payScreen().binding.wechatButton.performClick()
        // The order list is read inside a block synchronized on the server state while the test
        // polls for the order to arrive.
        assertEquals(listOf("wechat"), awaitMain { synchronized(ResplashServer.state) { ResplashServer.state.orders.map { it.channel } }.takeIf { it.isNotEmpty() } })
    }
}
