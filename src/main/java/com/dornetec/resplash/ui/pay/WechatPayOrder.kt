package com.dornetec.resplash.ui.pay

import com.squareup.moshi.Json

/**
 * A WeChat pay order, copied into the SDK's PayReq.
 */
data class WechatPayOrder(
    val appid: String?,
    val partnerid: String?,
    val prepayid: String?,
    @Json(name = "package") val _package: String?,
    val noncestr: String?,
    val timestamp: String?,
    val sign: String?
)
