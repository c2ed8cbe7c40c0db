/*
 * Fetches the ad configuration, either decoded into ADConfig or as a raw Response whose body is a
 * string.
 */
package com.dornetec.resplash.data.ttad

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface ADConfigService {
    /**
     * Throws on a non-2xx status, unlike the Response variant, which returns error statuses for
     * the caller to check.
     */
    @GET("/comic/ad/config")
    suspend fun getADConfig(
        @Query("c") channel: String?,
        @Query("v") v: String
    ): ADConfig

    /** The same config as a raw body. */
    @GET("/comic/ad/config")
    suspend fun getADConfigResponse(
        @Query("status") status: Int?,
        @Query("c") channel: String?,
        @Query("v") v: String
    ): Response<String>
}
