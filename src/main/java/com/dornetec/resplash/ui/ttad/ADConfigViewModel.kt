/*
 * Runs one config request per view model, started when first observed, and emits a single value,
 * which may be null, for the screen to act on.
 */
package com.dornetec.resplash.ui.ttad

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.dornetec.resplash.data.ttad.ADConfig
import com.dornetec.resplash.domain.ttad.ADConfigRepository
import com.dornetec.resplash.ui.base.BaseViewModel
import com.dornetec.resplash.util.Result
import com.dornetec.resplash.util.getAdConfig
import com.dornetec.resplash.util.serverADConfig

/**
 * Fetches the ad config from the server once and keeps it where getAdConfig() reads it. Emits the
 * config in force: the server's, or the one in assets/adconfig.json when the server fails.
 */
class ADConfigViewModel(private val adConfigRepository: ADConfigRepository) : BaseViewModel() {

    val adConfigLiveData: LiveData<ADConfig?> = liveData {
        val result = adConfigRepository.getADConfig(CHANNEL)
        // A failure leaves serverADConfig untouched; either way the emitted value is whatever
        // getAdConfig() returns.
        if (result is Result.Success) serverADConfig = result.value
        emit(getAdConfig())
    }

    companion object {
        /**
         * The channel name sent with every config request.
         */
        const val CHANNEL = "xiaomi"
    }
}
