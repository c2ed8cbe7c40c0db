/*
 * Posts a video's metadata as form fields and reads the new id as the plain response body through
 * the scalars converter.
 */
package com.dornetec.resplash.data.video

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Every field is nullable, and Retrofit leaves null fields out of the form, so a partial record
 * sends only its known values.
 */
interface InsertVideoService {
    /** Stores a video on the server; answers its id. */
    @FormUrlEncoded
    @POST("/comic/video/insert")
    suspend fun insertVideo(
        @Field("id") id: String?,
        @Field("name") name: String?,
        @Field("desc") desc: String?,
        @Field("atime") atime: String?,
        @Field("img") img: String?,
        @Field("video") video: String?,
        @Field("category") category: String?,
        @Field("width") width: Int?,
        @Field("height") height: Int?,
        @Field("play") play: Int?,
        @Field("download") download: Int?,
        @Field("click") click: Int?
    ): String
}
