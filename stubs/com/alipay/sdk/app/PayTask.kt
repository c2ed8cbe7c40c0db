// Stand-in for Alipay's com.alipay.sdk.app.PayTask (not served): the members the app calls.
// No payment is ever made: payV2 answers "not paid" (a resultStatus other than "9000").
package com.alipay.sdk.app

import android.app.Activity

class PayTask(activity: Activity) {
    /**
     * Both arguments are ignored and no payment screen opens; Alipay's PayTask runs the payment
     * for orderInfo.
     */
    fun payV2(orderInfo: String?, showLoading: Boolean): Map<String, String> =
        mapOf("resultStatus" to "4000", "result" to "", "memo" to "支付宝不可用，订单未支付")
}
