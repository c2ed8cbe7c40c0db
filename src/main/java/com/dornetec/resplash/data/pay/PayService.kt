/*
 * Requests payment orders from the server as form posts; a null userId leaves user_id out of the
 * form.
 */
package com.dornetec.resplash.data.pay

import com.dornetec.resplash.ui.pay.WechatPayOrder
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * VIP orders: amount in yuan ("0.01"), subject "vip". An order is only a request to pay; the user
 * becomes VIP only when a payment is confirmed, which the server never does by itself.
 */
interface PayService {
    /** The Alipay order string handed to PayTask.payV2. */
    @FormUrlEncoded
    @POST("/comic/pay/alipay/order")
    suspend fun getAlipayOrder(
        @Field("amount") amount: String,
        @Field("subject") subject: String,
        @Field("user_id") userId: String?
    ): String

    /**
     * Decodes the reply into a WechatPayOrder through Moshi, whereas the Alipay order above
     * arrives as a plain string through the scalars converter.
     */
    @FormUrlEncoded
    @POST("/comic/pay/wechat/order")
    suspend fun getWechatOrder(
        @Field("amount") amount: String,
        @Field("subject") subject: String,
        @Field("user_id") userId: String?
    ): WechatPayOrder
}
