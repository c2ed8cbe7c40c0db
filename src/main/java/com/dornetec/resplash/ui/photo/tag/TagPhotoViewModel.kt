/*
 * Drives three independent paged photo lists for a tag screen: two searches keyed by a query
 * string and one fetch keyed by a numeric tag id. Each list follows the same chain: a private
 * MutableLiveData holds the key, which is mapped to a repository listing or null and then
 * switchMapped into a paged list, a network state and a refresh state. A list starts only when its
 * update method is called; until then the default key yields null and the outputs emit nothing.
 */
package com.dornetec.resplash.ui.photo.tag

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.domain.photo.PhotoRepository
import com.dornetec.resplash.ui.base.BaseViewModel
import com.dornetec.resplash.util.NetworkState

class TagPhotoViewModel(
    private val photoRepository: PhotoRepository,
) : BaseViewModel() {
    private val _queryAITagLiveData = MutableLiveData("")
    private val queryAITagLiveData: LiveData<String> = _queryAITagLiveData
    /**
     * The map runs once per query change while observed, so the three outputs below share one
     * listing; a blank query yields null.
     */
    private val tagAiPhotoListing = queryAITagLiveData.map { query ->
        if (query.isNotBlank()) {
            photoRepository.searchPhotos2WallPhoto(
                query,
                v = "ve",
                scope = viewModelScope
            )
        } else {
            null
        }
    }
    val aITagPhotosLiveData: LiveData<PagedList<WallPhoto>> =
        Transformations.switchMap(tagAiPhotoListing) { it?.pagedList }

    val aITagPhotosNetworkStateLiveData: LiveData<NetworkState> =
        Transformations.switchMap(tagAiPhotoListing) { it?.networkState }

    val aITagPhotosRefreshStateLiveData: LiveData<NetworkState> =
        Transformations.switchMap(tagAiPhotoListing) { it?.refreshState }


    private val _queryAnTagLiveData = MutableLiveData<Int>(0)
    private val queryAnTagLiveData: LiveData<Int> = _queryAnTagLiveData
    /**
     * 0 is the no-tag key; any other id, negative ones included, calls the repository.
     */
    private val tagAnPhotoListing = queryAnTagLiveData.map { tagId ->
        if (tagId != 0) {
            photoRepository.getMyServiceTagPhotos(
                tagId = tagId,
                scope = viewModelScope
            )
        } else {
            null
        }
    }
    val anTagPhotosLiveData: LiveData<PagedList<WallPhoto>> =
        Transformations.switchMap(tagAnPhotoListing) { it?.pagedList }

    val anTagPhotosNetworkStateLiveData: LiveData<NetworkState> =
        Transformations.switchMap(tagAnPhotoListing) { it?.networkState }

    val anTagPhotosRefreshStateLiveData: LiveData<NetworkState> =
        Transformations.switchMap(tagAnPhotoListing) { it?.refreshState }


    private val _queryLandscapeTagLiveData = MutableLiveData("")
    private val queryLandscapeTagLiveData: LiveData<String> = _queryLandscapeTagLiveData
    private val tagLandscapePhotoListing = queryLandscapeTagLiveData.map { query ->
        if (query.isNotBlank()) {
            photoRepository.searchPhotos2WallPhoto(
                query,
                v = "la",
                scope = viewModelScope
            )
        } else {
            null
        }
    }
    val landscapeTagPhotosLiveData: LiveData<PagedList<WallPhoto>> =
        Transformations.switchMap(tagLandscapePhotoListing) { it?.pagedList }

    val landscapeTagPhotosNetworkStateLiveData: LiveData<NetworkState> =
        Transformations.switchMap(tagLandscapePhotoListing) { it?.networkState }

    val landscapeTagPhotosRefreshStateLiveData: LiveData<NetworkState> =
        Transformations.switchMap(tagLandscapePhotoListing) { it?.refreshState }


    fun updateAITagQuery(query: String) {
        // postValue may be called from any thread; the change reaches the map on the main thread,
        // and if several posts land before then, only the last is applied. Posting the same query
        // again still builds a new listing.
        _queryAITagLiveData.postValue(query)
    }

    fun updateAnTagQuery(tagId: Int) {
        _queryAnTagLiveData.postValue(tagId)
    }

    fun updateLandscapeTagQuery(query: String) {
        _queryLandscapeTagLiveData.postValue(query)
    }

}
