/*
 * Fetches a page of photo categories; a null page or pageSize is left out, and v and c take their
 * fixed defaults.
 */
package com.dornetec.resplash.data.category

import retrofit2.http.GET
import retrofit2.http.Query

interface CategoryService {
    @GET("/comic/category/list")
    suspend fun getCategoryList(
        @Query("page") page: Int?,
        @Query("pageSize") pageSize: Int?,
        @Query("v") v: Int? = 77,
        @Query("c") c: String? = "xiaomi"
    ): List<Category>
}
