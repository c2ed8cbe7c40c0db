/*
 * Declares the account API: profile lookup, e-mail codes, sign-up, password reset, login and
 * logout, profile edits, and the like, collect and follow state of each photo with their paged
 * lists. Form posts carry fields and reads carry query parameters. Every call suspends and throws
 * on a non-2xx status. Boolean replies pass through the scalars converter, so only a body that
 * reads "true" gives true and any other body gives false.
 */
package com.dornetec.resplash.data.user

import com.dornetec.resplash.data.artist.Artist
import com.dornetec.resplash.data.photo.model.Data
import com.dornetec.resplash.data.showcase.ShowCaseList
import com.dornetec.resplash.data.user.model.User
import com.dornetec.resplash.data.user.model.UserMessageResponse
import com.dornetec.resplash.data.user.model.UserPhotoLikeAndCollectResponse
import com.dornetec.resplash.data.user.model.UserResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Accounts. Passwords travel as MD5 hex. Verify-code type is "register" or "forget"; photo type is
 * "ve" or "la"; follow type is "showcase" or the artist's type ("artist" / "general").
 * Login params: "email" and "password"; third-party login: "uid", "name", "iconurl", "platform".
 */
interface UserService {
    @GET("/comic/user/profile")
    suspend fun getUserPublicProfile(@Query("username") username: String): User

    @GET("/comic/user/info")
    suspend fun getUserInfo(@Query("user_id") userId: String): UserResponse

    /**
     * type chooses which flow the code belongs to; the reply's code then tells whether the e-mail
     * fits that flow.
     */
    @FormUrlEncoded
    @POST("/comic/user/code")
    suspend fun sendVerifyCode(@Field("email") email: String, @Field("type") type: String): UserMessageResponse

    /**
     * Needs the code that sendVerifyCode mailed to the same e-mail with type "register".
     */
    @FormUrlEncoded
    @POST("/comic/user/register")
    suspend fun registerUser(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("code") code: String
    ): UserMessageResponse

    /**
     * Resets the password with a code that sendVerifyCode sent with type "forget".
     */
    @FormUrlEncoded
    @POST("/comic/user/password")
    suspend fun modifyPassword(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("code") code: String
    ): UserMessageResponse

    /**
     * All five fields are non-null and always sent, including the ones the user did not change.
     */
    @FormUrlEncoded
    @POST("/comic/user/modify")
    suspend fun modifyUserInfo(
        @Field("username") username: String,
        @Field("gender") gender: String,
        @Field("location") location: String,
        @Field("comment") comment: String,
        @Field("user_id") userId: String
    ): UserMessageResponse

    /**
     * Multipart upload: the image part carries its own name and content, and user_id goes as a
     * separate text part that the caller builds.
     */
    @Multipart
    @POST("/comic/user/head")
    suspend fun modifyUserHeadImage(
        @Part headImage: MultipartBody.Part,
        @Part("user_id") userId: RequestBody
    ): UserMessageResponse

    /**
     * Each map entry becomes one form field; the reply's code decides between user data and an
     * error message.
     */
    @FormUrlEncoded
    @POST("/comic/user/login")
    suspend fun login(@FieldMap params: Map<String, String>): UserResponse

    /**
     * Gives the same reply shape as login, for an account from an outside platform.
     */
    @FormUrlEncoded
    @POST("/comic/user/login/third")
    suspend fun loginThird(@FieldMap params: Map<String, String>): UserResponse

    @FormUrlEncoded
    @POST("/comic/user/logout")
    suspend fun loginOff(@Field("user_id") userId: String): Boolean

    /**
     * Reads both states in one call; either flag may be null in the reply.
     */
    @GET("/comic/user/photo/state")
    suspend fun selectPhotoLikeAndCollect(
        @Query("photo_id") photoId: String,
        @Query("user_id") userId: String,
        @Query("type") type: String
    ): UserPhotoLikeAndCollectResponse

    /**
     * This call and the three below share the same photo, user and type fields; only the path
     * chooses between like and collect and between add and delete.
     */
    @FormUrlEncoded
    @POST("/comic/user/like/add")
    suspend fun addToUserLike(
        @Field("photo_id") photoId: String,
        @Field("user_id") userId: String,
        @Field("type") type: String
    ): Boolean

    @FormUrlEncoded
    @POST("/comic/user/like/delete")
    suspend fun deleteUserLike(
        @Field("photo_id") photoId: String,
        @Field("user_id") userId: String,
        @Field("type") type: String
    ): Boolean

    @FormUrlEncoded
    @POST("/comic/user/collect/add")
    suspend fun addToUserCollect(
        @Field("photo_id") photoId: String,
        @Field("user_id") userId: String,
        @Field("type") type: String
    ): Boolean

    @FormUrlEncoded
    @POST("/comic/user/collect/delete")
    suspend fun deleteUserCollect(
        @Field("photo_id") photoId: String,
        @Field("user_id") userId: String,
        @Field("type") type: String
    ): Boolean

    /**
     * followId names either a showcase or an artist, and type must say which of the two it is.
     */
    @FormUrlEncoded
    @POST("/comic/user/follow/add")
    suspend fun addToUserFollow(
        @Field("follow_id") followId: String,
        @Field("user_id") userId: String,
        @Field("type") type: String
    ): Boolean

    @FormUrlEncoded
    @POST("/comic/user/follow/delete")
    suspend fun deleteUserFollow(
        @Field("follow_id") followId: String,
        @Field("user_id") userId: String,
        @Field("type") type: String
    ): Boolean

    /**
     * Answers whether the user already follows it, decoded by the same scalars Boolean reading.
     */
    @GET("/comic/user/follow/state")
    suspend fun selectUserFollow(
        @Query("follow_id") followId: String,
        @Query("user_id") userId: String,
        @Query("type") type: String
    ): Boolean

    /**
     * userId is an Int here, unlike the String ids used above, so callers must convert it; a null
     * page or pageSize is left out of the URL.
     */
    @GET("/comic/user/like/list")
    suspend fun getUserLikePhotos(
        @Query("user_id") userId: Int,
        @Query("type") type: String,
        @Query("page") page: Int?,
        @Query("pageSize") pageSize: Int?
    ): Data

    @GET("/comic/user/collect/list")
    suspend fun getUserCollectPhotos(
        @Query("user_id") userId: Int,
        @Query("type") type: String,
        @Query("page") page: Int?,
        @Query("pageSize") pageSize: Int?
    ): Data

    /**
     * Followed showcases come wrapped in ShowCaseList, whereas the followed artists below arrive
     * as a bare JSON array.
     */
    @GET("/comic/user/follow/showcase/list")
    suspend fun getUserFollowShowcases(
        @Query("user_id") userId: Int,
        @Query("page") page: Int?,
        @Query("pageSize") pageSize: Int?
    ): ShowCaseList

    @GET("/comic/user/follow/artist/list")
    suspend fun getUserFollowArtists(
        @Query("user_id") userId: Int,
        @Query("page") page: Int?,
        @Query("pageSize") pageSize: Int?
    ): List<Artist>
}
