/*
 * Fetches one page of goods as a TBKResponse; a null page or pageSize is left out, and v and c use
 * fixed defaults.
 */
package com.dornetec.resplash.data.tbk

import retrofit2.http.GET
import retrofit2.http.Query

interface TBKService {
    /** A page of goods: tbk_dg_optimus_material_response.result_list.map_data. */
    @GET("/comic/goods/list")
    suspend fun getGoodsList(
        @Query("page") page: Int?,
        @Query("pageSize") pageSize: Int?,
        @Query("v") v: Int? = 77,
        @Query("c") c: String? = "xiaomi"
    ): TBKResponse
}
