/*
 * Requests Alipay or WeChat order data from PayService on the IO dispatcher through safeApiCall.
 * Only a successful result is posted to the matching LiveData, and a failure posts nothing. The
 * current user id goes with each request, null when signed out.
 */
package com.dornetec.resplash.ui.pay

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dornetec.resplash.ResplashApplication
import com.dornetec.resplash.data.pay.PayService
import com.dornetec.resplash.ui.base.BaseViewModel
import com.dornetec.resplash.util.Result
import com.dornetec.resplash.util.safeApiCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Asks the server for a pay order; paying itself happens in the Alipay / WeChat app. */
class PayViewModel(private val payService: PayService) : BaseViewModel() {

    private val _alipayOrderLiveData = MutableLiveData<String>()
    val alipayOrderLiveData: LiveData<String> = _alipayOrderLiveData

    private val _wechatOrderLiveData = MutableLiveData<WechatPayOrder>()
    val wechatOrderLiveData: LiveData<WechatPayOrder> = _wechatOrderLiveData

    fun getAlipayPayOrder(amount: String, subject: String) {
        viewModelScope.launch {
            val result = safeApiCall(Dispatchers.IO) {
                payService.getAlipayOrder(amount, subject, ResplashApplication.userIDLiveData.value)
            }
            // Setting value is done back in viewModelScope after safeApiCall returns, not on the
            // IO thread.
            if (result is Result.Success) _alipayOrderLiveData.value = result.value
        }
    }

    fun getWechatPayOrder(amount: String, subject: String) {
        viewModelScope.launch {
            val result = safeApiCall(Dispatchers.IO) {
                payService.getWechatOrder(amount, subject, ResplashApplication.userIDLiveData.value)
            }
            if (result is Result.Success) _wechatOrderLiveData.value = result.value
        }
    }
}
