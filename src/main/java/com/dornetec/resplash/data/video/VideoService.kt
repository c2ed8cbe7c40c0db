/*
 * Retrofit calls for video pages and video categories; each one suspends, decodes through Moshi
 * and throws on a non-2xx status, with v and c defaulting to fixed values.
 */
package com.dornetec.resplash.data.video

import com.dornetec.resplash.data.video.category.VideoCategory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Video lists: "new" newest first, "hot" most played first, "rec" the recommended ones; over all
 * videos or over one video category (cid).
 */
interface VideoService {
    /**
     * page and perPage are non-null Ints, so both are always sent; perPage goes out under the name
     * pageSize.
     */
    @GET("/comic/video/new/list")
    suspend fun getNewVideoList(
        @Query("page") page: Int,
        @Query("pageSize") perPage: Int,
        @Query("v") v: Int? = 77,
        @Query("c") c: String? = "xiaomi"
    ): VideoListResponse

    @GET("/comic/video/hot/list")
    suspend fun getHotVideoList(
        @Query("page") page: Int,
        @Query("pageSize") perPage: Int,
        @Query("v") v: Int? = 77,
        @Query("c") c: String? = "xiaomi"
    ): VideoListResponse

    @GET("/comic/video/rec/list")
    suspend fun getRecVideoList(
        @Query("page") page: Int,
        @Query("pageSize") perPage: Int,
        @Query("v") v: Int? = 77,
        @Query("c") c: String? = "xiaomi"
    ): VideoListResponse

    /**
     * cid is nullable: a null cid is left out of the URL while the paging parameters are still
     * sent.
     */
    @GET("/comic/video/category/new/list")
    suspend fun getNewCategoryVideoList(
        @Query("cid") cid: String?,
        @Query("page") page: Int,
        @Query("pageSize") perPage: Int,
        @Query("v") v: Int? = 77,
        @Query("c") c: String? = "xiaomi"
    ): VideoListResponse

    @GET("/comic/video/category/hot/list")
    suspend fun getHotCategoryVideoList(
        @Query("cid") cid: String?,
        @Query("page") page: Int,
        @Query("pageSize") perPage: Int,
        @Query("v") v: Int? = 77,
        @Query("c") c: String? = "xiaomi"
    ): VideoListResponse

    /**
     * Unlike the video lists, this call returns a bare array of categories and takes nullable
     * paging values.
     */
    @GET("/comic/video/category/list")
    suspend fun getVideoCategoryList(
        @Query("page") page: Int?,
        @Query("pageSize") pageSize: Int?,
        @Query("v") v: Int? = 77,
        @Query("c") c: String? = "xiaomi"
    ): List<VideoCategory>
}
