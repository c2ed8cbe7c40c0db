/*
 * Fetches ad configuration from ADConfigService. Each call runs through safeApiCall on a
 * dispatcher that defaults to Dispatchers.IO, and comes back as a Result rather than a raw value
 * or exception.
 */
package com.dornetec.resplash.domain.ttad

import com.dornetec.resplash.data.ttad.ADConfig
import com.dornetec.resplash.data.ttad.ADConfigService
import com.dornetec.resplash.util.Result
import com.dornetec.resplash.util.safeApiCall
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import retrofit2.Response

class ADConfigRepository(private val adConfigService: ADConfigService,
                         private val dispatcher: CoroutineDispatcher = Dispatchers.IO) {

    suspend fun getADConfig(channel: String?): Result<ADConfig> {
        return safeApiCall(dispatcher) {
            // Both methods pass the same fixed "v77" string as the last service argument, so a
            // change here must be made in both places.
            adConfigService.getADConfig(channel, "v77")
        }
    }

    suspend fun getADConfigResponse(status: Int?, channel: String?): Result<Response<String>> {
        return safeApiCall(dispatcher) {
            adConfigService.getADConfigResponse(status, channel, "v77")
        }
    }

}
