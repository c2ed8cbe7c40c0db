/*
 * Retrofit endpoints that return photo pages, photo tags and rank photos. Every call suspends,
 * decodes through Moshi into Data or PhotoTagResponse, and throws on a non-2xx status. Paging uses
 * page and pageSize, v and c carry fixed defaults, and Retrofit leaves any null query value out of
 * the URL, so a null id or type drops that filter from the request.
 */
package com.dornetec.resplash.data.photo

import com.dornetec.resplash.data.photo.model.Data
import com.dornetec.resplash.data.photo.model.PhotoTagResponse
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Photo lists answer {"object_list": [WallPhoto]} (Data.photoList). type is "ve" (portrait) or
 * "la" (landscape); order is "new", "hot" or "rec". A null or empty filter lists all.
 */
interface PhotoService {
    /**
     * The four filters are optional and can be combined. For example, artistId null, cid "3", type
     * "la" and order "hot" sends only cid, type, order, page and pageSize. An empty string is
     * still sent as an empty value rather than being dropped.
     */
    @GET("/comic/photo/list")
    suspend fun getPhotos(
        @Query("artist_id") artistId: String?,
        @Query("cid") cid: String?,
        @Query("type") type: String?,
        @Query("order") order: String?,
        @Query("page") page: Int?,
        @Query("pageSize") pageSize: Int?,
        @Query("v") v: Int? = 77,
        @Query("c") c: String? = "xiaomi"
    ): Data

    /** Photos of the same category and type as the given photo, the photo itself left out. */
    @GET("/comic/photo/similar")
    suspend fun getSimilarPhotos(
        @Query("photo_id") photoId: String?,
        @Query("page") page: Int?,
        @Query("pageSize") pageSize: Int?,
        @Query("v") v: Int? = 77,
        @Query("c") c: String? = "xiaomi"
    ): Data

    /** Photos whose tags, title or artist name contain the query. */
    @GET("/comic/photo/search/list")
    suspend fun searchPhotos(
        @Query("page") page: Int?,
        @Query("pageSize") pageSize: Int?,
        @Query("query") query: String,
        @Query("type") type: String?,
        @Query("v") v: Int? = 77,
        @Query("c") c: String? = "xiaomi"
    ): Data

    /** Photos carrying the tag with this id. */
    @GET("/comic/photo/tag/list")
    suspend fun getTagPhotos(
        @Query("tag_id") tagId: Int?,
        @Query("page") page: Int?,
        @Query("pageSize") pageSize: Int?,
        @Query("v") v: Int? = 77,
        @Query("c") c: String? = "xiaomi"
    ): Data

    /** The tags of one photo; photo_id may carry a ",ai" or ",an" suffix. */
    @GET("/comic/photo/tags")
    suspend fun getPhotoTags(
        @Query("photo_id") photoId: String?,
        @Query("v") v: Int? = 77,
        @Query("c") c: String? = "xiaomi"
    ): PhotoTagResponse

    /** The photos of one rank, in rank order. */
    @GET("/comic/rank/photos")
    suspend fun getRankPhotos(
        @Query("rank_id") rankId: Int?,
        @Query("page") page: Int?,
        @Query("pageSize") pageSize: Int?,
        @Query("v") v: Int? = 77,
        @Query("c") c: String? = "xiaomi"
    ): Data
}
