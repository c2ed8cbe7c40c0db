/*
 * Exposes paged video feeds and like/collection state to the UI by wrapping VideoRepository calls
 * in LiveData. Three fixed order values (new, hot, recommended) are each mapped to a repository
 * Listing. switchMap then unpacks each Listing into its paged list, network state and refresh
 * state streams. The two category feeds work the same way but get their Listing only when a
 * category id is passed in. Refresh methods call the refresh lambda of whichever Listing is
 * current, and like/collection writes run as coroutines in viewModelScope.
 */
package com.dornetec.resplash.ui.video

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import com.dornetec.resplash.data.video.VideoDetailBean
import com.dornetec.resplash.data.video.db.CollectionVideo
import com.dornetec.resplash.data.video.db.LikeVideo
import com.dornetec.resplash.domain.Listing
import com.dornetec.resplash.domain.video.VideoDataSource
import com.dornetec.resplash.domain.video.VideoRepository
import com.dornetec.resplash.ui.base.BaseViewModel
import com.dornetec.resplash.util.Result
import kotlinx.coroutines.launch

class VideoViewModel(private val videoRepository: VideoRepository) : BaseViewModel() {

    /**
     * Each holder gets one fixed order value here that nothing in this class replaces, so it only
     * decides which order its feed requests.
     */
    private val videoNewOrderLiveData = MutableLiveData(VideoDataSource.Companion.Order.NEW)
    private val videoHotOrderLiveData = MutableLiveData(VideoDataSource.Companion.Order.HOT)
    private val videoRecOrderLiveData = MutableLiveData(VideoDataSource.Companion.Order.REC)

    /**
     * The Listing is produced by map from the order value, so its value stays null until the
     * mapping has run. The three switchMap streams below read the same Listing, which keeps list,
     * network state and refresh state in step.
     */
    private val newVideoListing = videoNewOrderLiveData.map {
        videoRepository.getVideoList(viewModelScope, it.value)
    }
    val newVideoLiveData = newVideoListing.switchMap { it.pagedList }
    val newVideoNetworkStateLiveData = newVideoListing.switchMap { it.networkState }
    val newVideoRefreshStateLiveData = newVideoListing.switchMap { it.refreshState }

    private val hotVideoListing = videoHotOrderLiveData.map {
        videoRepository.getVideoList(viewModelScope, it.value)
    }
    val hotVideoLiveData = hotVideoListing.switchMap { it.pagedList }
    val hotVideoNetworkStateLiveData = hotVideoListing.switchMap { it.networkState }
    val hotVideoRefreshStateLiveData = hotVideoListing.switchMap { it.refreshState }

    private val recVideoListing = videoRecOrderLiveData.map {
        videoRepository.getVideoList(viewModelScope, it.value)
    }
    val recVideoLiveData = recVideoListing.switchMap { it.pagedList }
    val recVideoNetworkStateLiveData = recVideoListing.switchMap { it.networkState }
    val recVideoRefreshStateLiveData = recVideoListing.switchMap { it.refreshState }

    /**
     * Unlike the fixed feeds, these start empty. Their switchMap streams emit nothing until a
     * category Listing is posted, and posting a new one moves all three streams to it.
     */
    private val newCategoryVideosListing = MutableLiveData<Listing<VideoDetailBean>>()
    val newCategoryVideosLiveData = newCategoryVideosListing.switchMap { it.pagedList }
    val newCategoryVideosNetworkStateLiveData = newCategoryVideosListing.switchMap { it.networkState }
    val newCategoryVideosRefreshStateLiveData = newCategoryVideosListing.switchMap { it.refreshState }

    private val hotCategoryVideosListing = MutableLiveData<Listing<VideoDetailBean>>()
    val hotCategoryVideosLiveData = hotCategoryVideosListing.switchMap { it.pagedList }
    val hotCategoryVideosNetworkStateLiveData = hotCategoryVideosListing.switchMap { it.networkState }
    val hotCategoryVideosRefreshStateLiveData = hotCategoryVideosListing.switchMap { it.refreshState }

    /**
     * These four repository LiveData are fetched once at construction and returned unchanged by
     * the getters below, so every observer shares the same instance.
     */
    private val likedLiveData = videoRepository.getLikedVideos()
    private val collectedLiveData = videoRepository.getCollectedVideos()

    private val liked2DetailVideoLiveData = videoRepository.getLiked2DetailVideos()
    private val collected2DetailVideoLiveData = videoRepository.getCollected2DetailVideos()

    /**
     * Returns null and triggers nothing while no Listing is present; otherwise returns whatever
     * the Listing's refresh lambda returns.
     */
    fun refreshNewVideo() = newVideoListing.value?.refresh?.invoke()

    fun refreshHotVideo() = hotVideoListing.value?.refresh?.invoke()

    fun refreshRecVideo() = recVideoListing.value?.refresh?.invoke()

    /**
     * postValue sets the Listing later on the main thread, so a refreshNewCategoryVideos call made
     * right after this may still act on the previous Listing, or on none.
     */
    fun getNewCategoryVideoListings(cid: String) {
        newCategoryVideosListing.postValue(videoRepository.getCategoryVideoList(
            cid, VideoDataSource.Companion.Order.NEW.value, viewModelScope))
    }

    fun refreshNewCategoryVideos() = newCategoryVideosListing.value?.refresh?.invoke()

    fun getHotCategoryVideoListings(cid: String) {
        hotCategoryVideosListing.postValue(videoRepository.getCategoryVideoList(
            cid, VideoDataSource.Companion.Order.HOT.value, viewModelScope))
    }

    fun refreshHotCategoryVideos() = hotCategoryVideosListing.value?.refresh?.invoke()

    // Returns once the insert has finished: the inserted video's id, or empty if it failed.
    suspend fun insertVideo(videoDetailBean: VideoDetailBean): String =
        when (val result = videoRepository.insertVideo(videoDetailBean)) {
            is Result.Success -> result.value
            else -> ""
        }

    /**
     * Returns the launched Job. The write runs in viewModelScope and is cancelled if the ViewModel
     * is cleared before it finishes.
     */
    fun addLikeVideo(video: LikeVideo) = viewModelScope.launch {
        videoRepository.addToLikeVideo(video)
    }

    fun addCollectionVideo(video: CollectionVideo) = viewModelScope.launch {
        videoRepository.addToCollectionVideo(video)
    }

    fun deleteLikeVideo(id: String) = viewModelScope.launch {
        videoRepository.deleteLikeVideo(id)
    }

    fun deleteCollectionVideo(id: String) = viewModelScope.launch {
        videoRepository.deleteCollectionVideo(id)
    }

    /**
     * Passes the repository's LiveData straight through, requesting a new one on each call.
     */
    fun getLikeVideoCountById(id: String): LiveData<Boolean> {
        return videoRepository.getLikeVideoCountById(id)
    }

    fun getCollectionVideoCountById(id: String): LiveData<Boolean> {
        return videoRepository.getCollectionVideoCountById(id)
    }

    fun getLikedLiveData(): LiveData<PagedList<LikeVideo>> = likedLiveData

    fun getCollectedLiveData(): LiveData<PagedList<CollectionVideo>> = collectedLiveData

    fun clearAllLikedVideoHistory() {

    }

    fun clearAllCollectedVideoHistory() {
        viewModelScope.launch {
            videoRepository.deleteAllCollectedVideo()
        }
    }

    fun getLiked2DetailVideoLiveData(): LiveData<PagedList<VideoDetailBean>> = liked2DetailVideoLiveData

    fun getCollected2DetailVideoLiveData(): LiveData<PagedList<VideoDetailBean>> = collected2DetailVideoLiveData
}
