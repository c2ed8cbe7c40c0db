/*
 * Retrofit endpoints for listing, opening and searching showcases; each call suspends until the
 * response body is decoded into the declared return type.
 */
package com.dornetec.resplash.data.showcase

import retrofit2.http.GET
import retrofit2.http.Query

interface ShowCaseService {
    /**
     * Every method sends v and c with fixed defaults unless the caller passes others, and Retrofit
     * leaves out any query parameter whose value is null.
     */
    @GET("/comic/showcase/list")
    suspend fun getShowCase(
        @Query("page") page: Int?,
        @Query("pageSize") per_page: Int?,
        @Query("v") v: Int? = 77,
        @Query("c") c: String? = "xiaomi"
    ): ShowCaseList

    @GET("/comic/showcase/detail")
    suspend fun getShowCaseDetail(
        @Query("showcase_id") showcase_id: String?,
        @Query("page") page: Int?,
        @Query("pageSize") pageSize: Int?,
        @Query("v") v: Int? = 77,
        @Query("c") c: String? = "xiaomi"
    ): ShowCaseDetailPhotos

    @GET("/comic/showcase/search/list")
    suspend fun searchShowCase(
        @Query("page") page: Int?,
        @Query("pageSize") per_page: Int?,
        @Query("query") query: String,
        @Query("v") v: Int? = 77,
        @Query("c") c: String? = "xiaomi"
    ): ShowCaseList
}
