/*
 * Copies the three known keys of a pay result map. A null map or a missing key leaves that field
 * null, and toString prints the fields braced.
 */
package com.dornetec.resplash.ui.pay.alipay

/**
 * The result map of PayTask.payV2: "resultStatus" ("9000" = paid), "result", "memo".
 */
class PayResult(rawResult: Map<String?, String?>?) {

    val resultStatus: String? = rawResult?.get("resultStatus")
    val result: String? = rawResult?.get("result")
    val memo: String? = rawResult?.get("memo")

    override fun toString(): String = "resultStatus={$resultStatus};memo={$memo};result={$result}"
}
