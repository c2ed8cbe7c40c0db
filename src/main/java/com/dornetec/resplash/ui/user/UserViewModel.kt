/*
 * Holds the signed-in user's session and server-side lists. Login, logout and profile edits
 * publish the user through publishUser into ResplashApplication's LiveData, and every later
 * request reads the user id back from there. One-shot requests come out as liveData blocks that
 * turn failures into code -1 responses or false. The six paged lists are built lazily by
 * UserListing the first time a page asks for them, using the user id of that moment.
 */
package com.dornetec.resplash.ui.user

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import com.dornetec.resplash.R
import com.dornetec.resplash.ResplashApplication
import com.dornetec.resplash.data.artist.Artist
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.data.showcase.ShowCaseListDetail
import com.dornetec.resplash.data.user.model.UserInfo
import com.dornetec.resplash.data.user.model.UserMessageResponse
import com.dornetec.resplash.data.user.model.UserPhotoLikeAndCollectResponse
import com.dornetec.resplash.data.user.model.UserResponse
import com.dornetec.resplash.domain.Listing
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.domain.user.UserRepository
import com.dornetec.resplash.ui.base.BaseViewModel
import com.dornetec.resplash.util.LOGIN_PLATFORM
import com.dornetec.resplash.util.NetworkState
import com.dornetec.resplash.util.Result
import com.dornetec.resplash.util.clearUserInfo
import com.dornetec.resplash.util.loadUserInfo
import kotlinx.coroutines.launch
import okhttp3.MultipartBody

/**
 * The signed-in user: login, register, password, profile, and the user's likes, collections and
 * follows on the server. The user, its id and VIP flag are published in ResplashApplication.
 */
class UserViewModel(
    private val userRepository: UserRepository,
    private val context: Context
) : BaseViewModel() {

    /**
     * Read fresh on each use; since publishUser posts values, a read right after publishing can
     * still see the old id.
     */
    private val userId: String? get() = ResplashApplication.userIDLiveData.value

    /** Replays the saved login (saveUserInfo); may be called from any thread. */
    fun doLogin(sharedPreferencesRepository: SharedPreferencesRepository) {
        // Launched in viewModelScope, so the replay is dropped if this view model is cleared
        // first.
        viewModelScope.launch { replayLogin(sharedPreferencesRepository) }
    }

    private suspend fun replayLogin(sharedPreferencesRepository: SharedPreferencesRepository) {
        // Nothing saved means nothing to replay, and the user stays signed out.
        val params = loadUserInfo(sharedPreferencesRepository) ?: return
        val result = requestLogin(params)
        // Only a successful call with code 0 publishes; any failure leaves the current user as it
        // is.
        if (result is Result.Success && result.value.code == 0) publishUser(result.value.data)
    }

    /**
     * Emits exactly one response: the server's, or a response built here with code -1 and an error
     * message when the request fails.
     */
    fun login(params: Map<String, String>, sharedPreferencesRepository: SharedPreferencesRepository): LiveData<UserResponse> =
        liveData {
            when (val result = requestLogin(params)) {
                is Result.Success -> {
                    if (result.value.code == 0) publishUser(result.value.data)
                    emit(result.value)
                }
                else -> emit(UserResponse(code = -1, message = errorMessage(result), data = null))
            }
        }

    /**
     * Params carrying LOGIN_PLATFORM go to the third-party login; all others go to the plain
     * login.
     */
    private suspend fun requestLogin(params: Map<String, String>) =
        if (params.containsKey(LOGIN_PLATFORM)) userRepository.loginThird(params) else userRepository.login(params)

    fun loginOut(sharedPreferencesRepository: SharedPreferencesRepository): LiveData<String> = liveData {
        // The server is told only when a user id is known, and its result is ignored; the local
        // sign-out below always happens.
        userId?.let { userRepository.loginOff(it) }
        clearUserInfo(sharedPreferencesRepository)
        // Clearing the published user also sets the VIP flag to false.
        publishUser(null)
        emit(context.getString(R.string.logout_done))
    }

    private fun publishUser(userInfo: UserInfo?) {
        // postValue makes this callable off the main thread; observers see the new user on a later
        // main-thread pass.
        ResplashApplication.userInfoLiveData.postValue(userInfo)
        ResplashApplication.userIDLiveData.postValue(userInfo?.id)
        // Only vip == 1 counts; any other value, or no user, gives false.
        ResplashApplication.userVIPLiveData.postValue(userInfo?.vip == 1)
    }

    /**
     * Uses the exception's message when there is one, and the generic network error text
     * otherwise.
     */
    private fun errorMessage(result: Result<*>) = (result as? Result.Error)?.exception?.message ?: context.getString(R.string.network_error)

    /** A request answered with a message; [onDone] runs after a successful one (code 0). */
    private fun message(onDone: suspend () -> Unit = {}, block: suspend () -> Result<UserMessageResponse>): LiveData<UserMessageResponse> =
        liveData {
            // The block runs when the LiveData is first observed; nothing is requested before
            // that.
            when (val result = block()) {
                is Result.Success -> {
                    // The response is emitted before onDone, so observers see it even while onDone
                    // is still running.
                    emit(result.value)
                    if (result.value.code == 0) onDone()
                }
                else -> emit(UserMessageResponse(code = -1, message = errorMessage(result)))
            }
        }

    /**
     * These message requests report only through the returned LiveData; nothing is published.
     */
    fun getVerifyCode(email: String, type: String) = message { userRepository.getVerifyCode(email, type) }

    fun registerUser(email: String, password: String, code: String) =
        message { userRepository.registerUser(email, password, code) }

    fun modifyPassword(email: String, password: String, code: String) =
        message { userRepository.modifyPassword(email, password, code) }

    /**
     * Profile changes; on success the saved login is replayed so the new profile is published (in the
     * request's own scope, which outlives the edit screen's view model by a few seconds).
     */
    fun modifyUserInfo(username: String, gender: String, location: String, comment: String,
                       sharedPreferencesRepository: SharedPreferencesRepository) =
        message({ replayLogin(sharedPreferencesRepository) }) {
            // With no user id, the request goes out with an empty id.
            userRepository.modifyUserInfo(username, gender, location, comment, userId ?: "")
        }

    fun modifyUserHeadImage(headImage: MultipartBody.Part, sharedPreferencesRepository: SharedPreferencesRepository) =
        message({ replayLogin(sharedPreferencesRepository) }) { userRepository.modifyUserHeadImage(headImage, userId ?: "") }

    fun getPhotoLikeAndCollectLiveData(userId: String, photoId: String, type: String?): LiveData<UserPhotoLikeAndCollectResponse> =
        liveData {
            // A null type defaults to portrait; a failed request emits nothing.
            val result = userRepository.selectPhotoLikeAndCollect(photoId, userId, type ?: VERTICAL_PHOTO)
            if (result is Result.Success) emit(result.value)
        }

    private fun request(block: suspend (String) -> Result<Boolean>): LiveData<Boolean> = liveData {
        val id = userId
        // False when signed out or when the result is not Success(true); for example,
        // Success(false) and an error both give false.
        emit(id != null && (block(id) as? Result.Success)?.value == true)
    }

    /**
     * request supplies the user id, so callers pass only the target and its type.
     */
    fun addToUserLike(photoId: String, type: String) = request { userRepository.addToUserLike(photoId, it, type) }
    fun deleteUserLike(photoId: String, type: String) = request { userRepository.deleteUserLike(photoId, it, type) }
    fun addToUserCollect(photoId: String, type: String) = request { userRepository.addToUserCollect(photoId, it, type) }
    fun deleteUserCollect(photoId: String, type: String) = request { userRepository.deleteUserCollect(photoId, it, type) }
    fun selectUserFollow(followId: String, type: String) = request { userRepository.selectUserFollow(followId, it, type) }
    fun addUserFollow(followId: String, type: String) = request { userRepository.addToUserFollow(followId, it, type) }
    fun deleteUserFollow(followId: String, type: String) = request { userRepository.deleteUserFollow(followId, it, type) }

    /** The user's paged lists, built when a page first asks for them (the user is signed in by then). */
    private class UserListing<T : Any>(create: (Int) -> Listing<T>) {
        val listing: LiveData<Listing<T>> by lazy {
            // The id at first access is fixed in: "42" becomes 42, while no user or a non-numeric
            // id becomes 0, and a later sign-in does not rebuild the listing.
            MutableLiveData(create(ResplashApplication.userIDLiveData.value?.toIntOrNull() ?: 0))
        }
        /**
         * Each stream follows the listing's own LiveData; since listing is set once, these never
         * switch to another source.
         */
        val pagedList: LiveData<PagedList<T>> by lazy { listing.switchMap { it.pagedList } }
        val networkState: LiveData<NetworkState> by lazy { listing.switchMap { it.networkState } }
        val refreshState: LiveData<NetworkState> by lazy { listing.switchMap { it.refreshState } }
        /**
         * Touching listing here builds it if no page has done so yet, so a refresh before the
         * first observe also creates the listing.
         */
        fun refresh() = listing.value?.refresh?.invoke()
    }

    /**
     * All listings load in viewModelScope, so they stop when this view model is cleared.
     */
    private val likeVertical = UserListing { userRepository.getMyServiceUserLikePhotos(it, VERTICAL_PHOTO, viewModelScope) }
    private val likeLandscape = UserListing { userRepository.getMyServiceUserLikePhotos(it, LANDSCAPE_PHOTO, viewModelScope) }
    private val collectVertical = UserListing { userRepository.getMyServiceUserCollectPhotos(it, VERTICAL_PHOTO, viewModelScope) }
    private val collectLandscape = UserListing { userRepository.getMyServiceUserCollectPhotos(it, LANDSCAPE_PHOTO, viewModelScope) }
    private val showcase = UserListing { userRepository.getMyServiceUserFollowShowcase(it, viewModelScope) }
    private val artist = UserListing { userRepository.getMyServiceUserFollowArtist(it, viewModelScope) }

    /**
     * Getters over the lazy fields, so each access returns the same LiveData once it has been
     * built.
     */
    val userLikeVERTICALPhotoLiveData: LiveData<PagedList<WallPhoto>> get() = likeVertical.pagedList
    val userLikeVERTICALPhotoNetworkStateLiveData: LiveData<NetworkState> get() = likeVertical.networkState
    val userLikeVERTICALPhotoRefreshStateLiveData: LiveData<NetworkState> get() = likeVertical.refreshState
    fun refreshUserLikeVERTICALPhoto() = likeVertical.refresh()

    val userLikeLANDSCAPEPhotoLiveData: LiveData<PagedList<WallPhoto>> get() = likeLandscape.pagedList
    val userLikeLANDSCAPEPhotoNetworkStateLiveData: LiveData<NetworkState> get() = likeLandscape.networkState
    val userLikeLANDSCAPEPhotoRefreshStateLiveData: LiveData<NetworkState> get() = likeLandscape.refreshState
    fun refreshUserLikeLANDSCAPEPhoto() = likeLandscape.refresh()

    val userCollectVERTICALPhotoLiveData: LiveData<PagedList<WallPhoto>> get() = collectVertical.pagedList
    val userCollectVERTICALPhotoNetworkStateLiveData: LiveData<NetworkState> get() = collectVertical.networkState
    val userCollectVERTICALPhotoRefreshStateLiveData: LiveData<NetworkState> get() = collectVertical.refreshState
    fun refreshUserCollectVERTICALPhoto() = collectVertical.refresh()

    val userCollectLANDSCAPEPhotoLiveData: LiveData<PagedList<WallPhoto>> get() = collectLandscape.pagedList
    val userCollectLANDSCAPEPhotoNetworkStateLiveData: LiveData<NetworkState> get() = collectLandscape.networkState
    val userCollectLANDSCAPEPhotoRefreshStateLiveData: LiveData<NetworkState> get() = collectLandscape.refreshState
    fun refreshUserCollectLANDSCAPEPhoto() = collectLandscape.refresh()

    val showcaseLiveData: LiveData<PagedList<ShowCaseListDetail>> get() = showcase.pagedList
    val showcaseNetworkStateLiveData: LiveData<NetworkState> get() = showcase.networkState
    val showcaseRefreshStateLiveData: LiveData<NetworkState> get() = showcase.refreshState
    fun refreshShowCase() = showcase.refresh()

    val artistLiveData: LiveData<PagedList<Artist>> get() = artist.pagedList
    val artistNetworkStateLiveData: LiveData<NetworkState> get() = artist.networkState
    val artistRefreshStateLiveData: LiveData<NetworkState> get() = artist.refreshState
    fun refreshArtist() = artist.refresh()

    companion object {
        // Type values passed to the repository to pick portrait ("ve") or landscape ("la") lists.
        private const val VERTICAL_PHOTO = "ve"
        private const val LANDSCAPE_PHOTO = "la"
    }
}
