/*
 * Holds the main screen's feeds as lazily built Listing objects, each exposing paged data, paging
 * state, refresh state and a refresh call. It mirrors the signed-in user from
 * ResplashApplication's LiveData into the drawer's fields. It updates those globals on profile
 * refresh and logout, and relays drawer selections and order choices as LiveData for the tabs.
 */
package com.dornetec.resplash.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import com.dornetec.resplash.ResplashApplication
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.data.showcase.ShowCaseListDetail
import com.dornetec.resplash.data.tbk.GoodsDetail
import com.dornetec.resplash.data.user.model.UserInfo
import com.dornetec.resplash.domain.Listing
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.domain.collection.CollectionDataSource
import com.dornetec.resplash.domain.photo.PhotoDataSource
import com.dornetec.resplash.domain.photo.PhotoRepository
import com.dornetec.resplash.domain.showcase.ShowCaseRepository
import com.dornetec.resplash.domain.tbk.TBKRepository
import com.dornetec.resplash.domain.user.UserRepository
import com.dornetec.resplash.ui.base.BaseViewModel
import com.dornetec.resplash.util.NetworkState
import com.dornetec.resplash.util.Result
import com.dornetec.resplash.util.clearUserInfo
import com.dornetec.resplash.util.livedata.Event
import kotlinx.coroutines.launch

/**
 * The main screen's view model, shared by its tabs (sharedViewModel): the photo feeds of Home
 * (newest, hot, recommended) and Landscape (newest, hot), the showcase and goods feeds, the signed-in
 * user's profile for the drawer, the drawer's navigation events, the order choices and logout.
 * Each feed's listing is made when a page first reads it.
 */
class MainViewModel(
    private val photoRepository: PhotoRepository,
    private val showCaseRepository: ShowCaseRepository,
    private val tbkRepository: TBKRepository,
    private val userRepository: UserRepository,
    private val sharedPreferencesRepository: SharedPreferencesRepository
) : BaseViewModel() {

    /**
     * Reading any of the three getters or calling refresh first builds the listing in
     * viewModelScope, so a feed no page reads never loads. The built listing lives as long as this
     * view model.
     */
    private val newPhotos by lazy { photoRepository.getPhotos("", "", "ve", "new", viewModelScope) }
    val newPhotosLiveData: LiveData<PagedList<WallPhoto>> get() = newPhotos.pagedList
    val newPhotosNetworkStateLiveData: LiveData<NetworkState> get() = newPhotos.networkState
    val newPhotosRefreshStateLiveData: LiveData<NetworkState> get() = newPhotos.refreshState
    fun refreshNewPhotos() = newPhotos.refresh()

    private val hotAiPhotos by lazy { photoRepository.getPhotos("", "", "ve", "hot", viewModelScope) }
    val hotAiPhotosLiveData: LiveData<PagedList<WallPhoto>> get() = hotAiPhotos.pagedList
    val hotAiPhotosNetworkStateLiveData: LiveData<NetworkState> get() = hotAiPhotos.networkState
    val hotAiPhotosRefreshStateLiveData: LiveData<NetworkState> get() = hotAiPhotos.refreshState
    /** The swipe of the hot page (MainHotAiPhotoFragment) calls this: it reloads the hot feed. */
    fun refreshHotAiPhotos() = hotAiPhotos.refresh()

    /**
     * The photo feeds differ only in the third and fourth arguments passed to getPhotos; the
     * property names do not decide what is loaded.
     */
    private val hotPhotos by lazy { photoRepository.getPhotos("", "", "ve", "rec", viewModelScope) }
    val hotPhotosLiveData: LiveData<PagedList<WallPhoto>> get() = hotPhotos.pagedList
    val hotPhotosNetworkStateLiveData: LiveData<NetworkState> get() = hotPhotos.networkState
    val hotPhotosRefreshStateLiveData: LiveData<NetworkState> get() = hotPhotos.refreshState
    fun refreshHotPhotos() = hotPhotos.refresh()

    private val newLandscapePhotos by lazy { photoRepository.getPhotos("", "", "la", "new", viewModelScope) }
    val newLandscapePhotosLiveData: LiveData<PagedList<WallPhoto>> get() = newLandscapePhotos.pagedList
    val newLandscapePhotosNetworkStateLiveData: LiveData<NetworkState> get() = newLandscapePhotos.networkState
    val newLandscapePhotosRefreshStateLiveData: LiveData<NetworkState> get() = newLandscapePhotos.refreshState
    fun refreshNewLandscapePhotos() = newLandscapePhotos.refresh()

    private val hotLandscapePhotos by lazy { photoRepository.getPhotos("", "", "la", "hot", viewModelScope) }
    val hotLandscapePhotosLiveData: LiveData<PagedList<WallPhoto>> get() = hotLandscapePhotos.pagedList
    val hotLandscapePhotosNetworkStateLiveData: LiveData<NetworkState> get() = hotLandscapePhotos.networkState
    val hotLandscapePhotosRefreshStateLiveData: LiveData<NetworkState> get() = hotLandscapePhotos.refreshState
    fun refreshHotLandscapePhotos() = hotLandscapePhotos.refresh()

    /**
     * The showcase and goods feeds follow the same lazy pattern with their own repositories.
     */
    private val showcase: Listing<ShowCaseListDetail> by lazy { showCaseRepository.getShowCaseList(viewModelScope) }
    val showcaseLiveData: LiveData<PagedList<ShowCaseListDetail>> get() = showcase.pagedList
    val showcaseNetworkStateLiveData: LiveData<NetworkState> get() = showcase.networkState
    val showcaseRefreshStateLiveData: LiveData<NetworkState> get() = showcase.refreshState
    fun refreshShowCase() = showcase.refresh()

    private val tbk: Listing<GoodsDetail> by lazy { tbkRepository.getTBKList(viewModelScope) }
    val tbkLiveData: LiveData<PagedList<GoodsDetail>> get() = tbk.pagedList
    val tbkNetworkStateLiveData: LiveData<NetworkState> get() = tbk.networkState
    val tbkRefreshStateLiveData: LiveData<NetworkState> get() = tbk.refreshState
    fun refreshTBK() = tbk.refresh()

    /** The signed-in user (null when signed out), followed as it changes. */
    private val profile = MediatorLiveData<UserInfo?>().apply {
        // Every change to the global user, null included, is copied here, so the maps below follow
        // sign-in and sign-out.
        addSource(ResplashApplication.userInfoLiveData) { value = it }
    }
    val usernameLiveData: LiveData<String?> = profile.map { it?.username }
    val emailLiveData: LiveData<String?> = profile.map { it?.email }
    val profilePictureLiveData: LiveData<String?> = profile.map { it?.imageHead }
    /**
     * True while a user is set, false once it becomes null.
     */
    val authorizedLiveData: LiveData<Boolean> = profile.map { it != null }

    /** Reads the signed-in user (counts, VIP) again from the server; nothing when signed out. */
    fun refreshUserProfile() {
        // Returns at once when no user id is set.
        val userId = ResplashApplication.userIDLiveData.value ?: return
        viewModelScope.launch {
            val result = userRepository.getUserInfo(userId)
            // The result is applied only if the user id still matches after the request. A logout
            // or a switch to another user during the request is therefore not overwritten. A
            // response without code 0 or a failed call changes nothing.
            if (result is Result.Success && result.value.code == 0 && ResplashApplication.userIDLiveData.value == userId) {
                ResplashApplication.userInfoLiveData.value = result.value.data
                // VIP is true only for vip == 1, so null data, or a vip of 0 or 2, reads as false.
                ResplashApplication.userVIPLiveData.value = result.value.data?.vip == 1
            }
        }
    }

    /** Signs out: the server is told, the saved login removed and the user cleared. */
    fun logout() {
        viewModelScope.launch {
            // The server is told first, with the id still set, and local state is cleared after
            // that call returns. Signed out, the server call is skipped but local clearing still
            // runs.
            ResplashApplication.userIDLiveData.value?.let { userRepository.loginOff(it) }
            clearUserInfo(sharedPreferencesRepository)
            ResplashApplication.userInfoLiveData.value = null
            ResplashApplication.userIDLiveData.value = null
            ResplashApplication.userVIPLiveData.value = false
        }
    }

    private val _navigationItemSelectedLiveData = MutableLiveData<Event<Int>>()
    val navigationItemSelectedLiveData: LiveData<Event<Int>> = _navigationItemSelectedLiveData

    fun onNavigationItemSelected(itemId: Int) {
        // Each selection is wrapped in a new Event, so repeating the same item id still posts a
        // new value.
        _navigationItemSelectedLiveData.value = Event(itemId)
    }

    private val _photoOrderLiveData = MutableLiveData<PhotoDataSource.Order>()
    val photoOrderLiveData: LiveData<PhotoDataSource.Order> = _photoOrderLiveData

    fun orderPhotosBy(index: Int) {
        // index selects by declaration order, so 0 is the first declared Order. An index outside
        // the enum's range throws.
        _photoOrderLiveData.value = PhotoDataSource.Order.values()[index]
    }

    private val _collectionOrderLiveData = MutableLiveData<CollectionDataSource.Order>()
    val collectionOrderLiveData: LiveData<CollectionDataSource.Order> = _collectionOrderLiveData

    fun orderCollectionsBy(index: Int) {
        // Same mapping for collection orders, by CollectionDataSource.Order's declaration order.
        _collectionOrderLiveData.value = CollectionDataSource.Order.values()[index]
    }
}
