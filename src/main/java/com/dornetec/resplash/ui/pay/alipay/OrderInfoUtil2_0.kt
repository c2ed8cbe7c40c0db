/*
 * Checks whether the Alipay app is installed by asking PackageManager for its package. The
 * NameNotFoundException thrown for a missing package becomes false.
 */
package com.dornetec.resplash.ui.pay.alipay

import android.content.Context
import android.content.pm.PackageManager

object OrderInfoUtil2_0 {

    private const val ALIPAY_PACKAGE = "com.eg.android.AlipayGphone"

    /** Whether the Alipay app is installed. */
    fun checkAliPayInstalled(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(ALIPAY_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
