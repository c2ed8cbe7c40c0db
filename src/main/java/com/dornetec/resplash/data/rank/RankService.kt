/*
 * Fetches a page of ranks, each carrying its first photos; a null page or pageSize is left out of
 * the URL.
 */
package com.dornetec.resplash.data.rank

import retrofit2.http.GET
import retrofit2.http.Query

interface RankService {
    @GET("/comic/rank/list")
    suspend fun getRankList(
        @Query("page") page: Int?,
        @Query("pageSize") pageSize: Int?,
        @Query("v") v: Int? = 77,
        @Query("c") c: String? = "xiaomi"
    ): List<Rank>
}
