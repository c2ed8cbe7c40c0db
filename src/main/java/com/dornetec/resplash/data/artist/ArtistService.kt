/*
 * Retrofit calls for artists; each one suspends, returns the decoded body and throws on a non-2xx
 * status. The v and c parameters default to fixed values sent on every call, and any null query
 * value is left out of the URL.
 */
package com.dornetec.resplash.data.artist

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Artists and general users: the paged lists, one artist with its photos, the profile, and search.
 */
interface ArtistService {
    @GET("/comic/artist/list")
    suspend fun getArtistList(
        @Query("type") type: String?,
        @Query("page") page: Int?,
        @Query("pageSize") pageSize: Int?,
        @Query("v") v: Int? = 77,
        @Query("c") c: String? = "xiaomi"
    ): List<Artist>

    @GET("/comic/artist/info")
    suspend fun getArtist(
        @Query("artist_id") artistId: String?,
        @Query("v") v: Int? = 77,
        @Query("c") c: String? = "xiaomi"
    ): Artist

    @GET("/comic/artist/detail")
    suspend fun getArtistDetail(
        @Query("artist_id") artistId: String?,
        @Query("v") v: Int? = 77,
        @Query("c") c: String? = "xiaomi"
    ): ArtistDetail

    /**
     * query is non-null, so it is always sent, even when it is empty.
     */
    @GET("/comic/artist/search/list")
    suspend fun searchArtist(
        @Query("page") page: Int?,
        @Query("pageSize") pageSize: Int?,
        @Query("query") query: String,
        @Query("v") v: Int? = 77,
        @Query("c") c: String? = "xiaomi"
    ): List<Artist>
}
