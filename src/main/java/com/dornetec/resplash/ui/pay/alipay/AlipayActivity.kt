/*
 * Lets the user pay a fixed "0.01" for "vip" through Alipay or WeChat. Button clicks ask
 * PayViewModel for an order, and the activity observes the view model's two order LiveData to hand
 * each order to the matching SDK. The Alipay call blocks, so it runs on its own worker thread and
 * posts its result map back through mHandler as message 1. mHandler reads the status and shows a
 * toast. The WeChat request is sent straight from its observer.
 */
package com.dornetec.resplash.ui.pay.alipay

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.alipay.sdk.app.PayTask
import com.dornetec.resplash.R
import com.dornetec.resplash.databinding.ActivityAlipayBinding
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.ui.pay.PayViewModel
import com.dornetec.resplash.util.toast
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.koin.androidx.viewmodel.ext.android.viewModel

class AlipayActivity : BaseActivity(R.layout.activity_alipay) {

    override val viewModel: PayViewModel by viewModel()
    override val binding: ActivityAlipayBinding by viewBinding(CreateMethod.BIND)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val alipayOrderLiveData = viewModel.alipayOrderLiveData
        // Each emitted payInfo starts its own worker thread and payment attempt.
        alipayOrderLiveData.observe(this) { payInfo ->
            val alipayRunnable = Runnable {
                val alipay = PayTask(this)
                // payV2 waits until the payment UI returns, then gives a map of result fields;
                // true asks the SDK to show its loading indicator.
                val result = alipay.payV2(payInfo, true)
                Log.i("msp", result.toString())
                // UI can't be touched from this worker thread, so the result goes to mHandler,
                // which runs on the main thread it was created on.
                val msg = Message()
                msg.what = 1
                msg.obj = result
                mHandler.sendMessage(msg) }
            val alipayThread = Thread(alipayRunnable)
            alipayThread.start()
        }

        val wechatOrderLiveData = viewModel.wechatOrderLiveData
        wechatOrderLiveData.observe(this) { wechatPayReq ->
            val wechatApi: IWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
            wechatApi.registerApp("YOUR_WECHAT_APP_ID")

            // Every order field is copied unchanged, since the signature covers these values.
            val request = PayReq().apply {
                appId = wechatPayReq.appid
                partnerId = wechatPayReq.partnerid
                prepayId = wechatPayReq.prepayid
                packageValue = wechatPayReq._package
                nonceStr = wechatPayReq.noncestr
                timeStamp = wechatPayReq.timestamp
                sign = wechatPayReq.sign
            }

            wechatApi.sendReq(request)
        }

        binding.alipayClientButton.setOnClickListener {
            // An order is requested only when the Alipay app is present.
            val isInstalled: Boolean = OrderInfoUtil2_0.checkAliPayInstalled(this)
            if (isInstalled) {
                viewModel.getAlipayPayOrder("0.01", "vip")
            } else {
                toast("请先安装支付宝APP")
            }
        }

        binding.wechatButton.setOnClickListener {
            // This path has no install check before requesting the order.
            viewModel.getWechatPayOrder("0.01", "vip")
        }
    }

    private val mHandler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    // The cast is unchecked, so only the payV2 map may be sent with what = 1.
                    val payResult = PayResult(msg.obj as Map<String?, String?>)
                    val resultInfo = payResult.result // 同步返回需要验证的信息
                    val resultStatus = payResult.resultStatus
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        toast("支付成功")
                    } else {
                        toast("支付失败")
                    }
                }
            }
        }
    }

    fun alipay() {

    }

    companion object

}
