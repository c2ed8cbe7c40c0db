/*
 * Wraps the remote user service for login, registration, profile edits, likes, collections and
 * follows. Each suspend method runs one service call through safeApiCall with the repository's
 * dispatcher and returns its Result. The paged lists instead build a data-source factory bound to
 * a caller-supplied coroutine scope, and return its Listing.
 */
package com.dornetec.resplash.domain.user

import com.dornetec.resplash.data.artist.Artist
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.data.showcase.ShowCaseListDetail
import com.dornetec.resplash.data.user.UserService
import com.dornetec.resplash.data.user.model.User
import com.dornetec.resplash.data.user.model.UserMessageResponse
import com.dornetec.resplash.data.user.model.UserPhotoLikeAndCollectResponse
import com.dornetec.resplash.data.user.model.UserResponse
import com.dornetec.resplash.domain.Listing
import com.dornetec.resplash.util.Result
import com.dornetec.resplash.util.safeApiCall
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Silences the IDE's blocking-call warning for the whole class; the work inside each block is
 * handed to safeApiCall with the dispatcher, which defaults to Dispatchers.IO and can be replaced,
 * for example in tests.
 */
@Suppress("BlockingMethodInNonBlockingContext")
class UserRepository constructor(private val userService: UserService, private val dispatcher: CoroutineDispatcher = Dispatchers.IO){

    /**
     * Looks the user up by username, while getUserInfo below uses the user id and returns a
     * different model.
     */
    suspend fun getUserPublicProfile(username: String): Result<User> {
        return safeApiCall(dispatcher) {
            userService.getUserPublicProfile(username)
        }
    }

    suspend fun getUserInfo(userId: String): Result<UserResponse> {
        return safeApiCall(dispatcher) {
            userService.getUserInfo(userId)
        }
    }

    /**
     * The type string is passed through unchanged, so its meaning is fixed by the service, not
     * here.
     */
    suspend fun getVerifyCode(email: String, type: String): Result<UserMessageResponse> {
        return safeApiCall(dispatcher) {
            userService.sendVerifyCode(email,type)
        }
    }

    suspend fun registerUser(email :String,password: String,code: String): Result<UserMessageResponse> {
        return safeApiCall(dispatcher) {
            userService.registerUser(email,password, code)
        }
    }

    /**
     * Takes the same three values as registerUser, the code being the one requested through
     * getVerifyCode.
     */
    suspend fun modifyPassword(email :String,password: String,code: String): Result<UserMessageResponse> {
        return safeApiCall(dispatcher) {
            userService.modifyPassword(email,password, code)
        }
    }
    /**
     * Every argument is a String, so passing them in the wrong order still compiles; keep it
     * matching the service signature.
     */
    suspend fun modifyUserInfo(username: String,gender: String,location: String,comment: String,userId: String): Result<UserMessageResponse> {
        return safeApiCall(dispatcher) {
            userService.modifyUserInfo(username, gender, location, comment,userId)
        }
    }

    /**
     * 修改用户头像
     */
    suspend fun modifyUserHeadImage(headImage: MultipartBody.Part, userId: String) : Result<UserMessageResponse>{
        return safeApiCall(dispatcher) {
            // Built inside the block, so this conversion also runs on the dispatcher. The user id
            // travels as a plain-text multipart part next to the image part.
            val userIdBody = convertToRequestBody(userId)
            userService.modifyUserHeadImage(headImage,userIdBody)
        }
    }

    /**
     * The map is forwarded as-is, so the required keys are set by the caller.
     */
    suspend fun login(params: Map<String, String>): Result<UserResponse> {
        return safeApiCall(dispatcher) {
            userService.login(params)
        }
    }

    /**
     * Yields only a Boolean, not a message response like the account calls above.
     */
    suspend fun loginOff(userId: String): Result<Boolean> {
        return safeApiCall(dispatcher) {
            userService.loginOff(userId)
        }
    }

    suspend fun loginThird(params: Map<String, String>): Result<UserResponse> {
        return safeApiCall(dispatcher) {
            userService.loginThird(params)
        }
    }


    /**
     * 对应图片是否已经被本人收藏
     */
    suspend fun selectPhotoLikeAndCollect(photoId: String,userId: String,type: String): Result<UserPhotoLikeAndCollectResponse> {
        return safeApiCall(dispatcher) {
            userService.selectPhotoLikeAndCollect(photoId,userId,type)
        }
    }

    /**
     * 添加图片喜爱
     */
    suspend fun addToUserLike(photoId: String,userId: String,type: String): Result<Boolean> {
        return safeApiCall(dispatcher) {
            userService.addToUserLike(photoId,userId,type)
        }
    }

    /**
     * 添加图片收藏
     */
    suspend fun addToUserCollect(photoId: String,userId: String,type: String): Result<Boolean> {
        return safeApiCall(dispatcher) {
            userService.addToUserCollect(photoId,userId,type)
        }
    }

    /**
     * 删除图片喜爱
     */
    suspend fun deleteUserLike(photoId: String,userId: String,type: String): Result<Boolean> {
        return safeApiCall(dispatcher) {
            userService.deleteUserLike(photoId,userId,type)
        }
    }

    /**
     * 删除图片收藏
     */
    suspend fun deleteUserCollect(photoId: String,userId: String,type: String): Result<Boolean> {
        return safeApiCall(dispatcher) {
            userService.deleteUserCollect(photoId,userId,type)
        }
    }

    /**
     * String 转 RequestBody
     */
    private fun convertToRequestBody(param:String) : RequestBody{
        // The media type has no charset, so OkHttp encodes the string as UTF-8.
        return RequestBody.create("text/plain".toMediaTypeOrNull(), param)
    }

    /**
     * 获取当前用户的喜爱、收藏图片列表
     */
    fun getMyServiceUserLikePhotos(user_id: Int, type: String, scope: CoroutineScope): Listing<WallPhoto> {
        // Not suspend: this returns at once with a new Listing from a new factory. Paging runs in
        // the scope the caller passes in, not on this repository's dispatcher.
        return UserLikePhotoDataSourceFactory(userService, user_id,type, scope).createListing()
    }

    /**
     * Same as the liked list, but through the collect factory, with the same user id and type
     * pair.
     */
    fun getMyServiceUserCollectPhotos(user_id: Int, type: String, scope: CoroutineScope): Listing<WallPhoto> {
        return UserCollectPhotoDataSourceFactory(userService, user_id,type, scope).createListing()
    }

    /**
     * No type argument here, unlike the photo lists.
     */
    fun getMyServiceUserFollowShowcase(user_id: Int, scope: CoroutineScope): Listing<ShowCaseListDetail> {
        return UserFollowShowcaseDataSourceFactory(userService, user_id, scope).createListing()
    }

    fun getMyServiceUserFollowArtist(user_id: Int, scope: CoroutineScope): Listing<Artist> {
        return UserFollowArtistDataSourceFactory(userService, user_id, scope).createListing()
    }

    /**
     * 关注主题与艺术家
     */
    suspend fun addToUserFollow(followId: String,userId: String,type: String): Result<Boolean> {
        // The same three values identify one follow for addToUserFollow, deleteUserFollow and
        // selectUserFollow, so they must match across all three.
        return safeApiCall(dispatcher) {
            userService.addToUserFollow(followId,userId,type)
        }
    }

    /**
     * 取消关注主题与艺术家
     */
    suspend fun deleteUserFollow(followId: String,userId: String,type: String): Result<Boolean> {
        return safeApiCall(dispatcher) {
            userService.deleteUserFollow(followId,userId,type)
        }
    }

    /**
     * 查看用户在某个艺术家或主题是否已经关注
     */
    suspend fun selectUserFollow(followId: String,userId: String,type: String): Result<Boolean> {
        // The Boolean tells whether this follow already exists, so a caller can choose between
        // adding and deleting it.
        return safeApiCall(dispatcher) {
            userService.selectUserFollow(followId,userId,type)
        }
    }



}
