/*
 * View model that requests one Listing of video categories from the repository at construction and
 * exposes its paged list, network state and refresh state as LiveData. Each exposed stream is a
 * switchMap over the same listing, and refreshCategoryList calls that listing's refresh callback.
 */
package com.dornetec.resplash.ui.video.category

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import com.dornetec.resplash.data.video.category.VideoCategory
import com.dornetec.resplash.domain.Listing
import com.dornetec.resplash.domain.photo.PhotoRepository
import com.dornetec.resplash.domain.video.category.VideoCategoryListRepository
import com.dornetec.resplash.ui.base.BaseViewModel
import com.dornetec.resplash.util.NetworkState

class VideoCategoryViewModel(
        private val categoryListRepository: VideoCategoryListRepository,
        private val photoRepository: PhotoRepository,
) : BaseViewModel() {

    /**
     * Set once with an initial value and never reassigned here, so each switchMap below resolves
     * to a single listing's streams.
     */
    private val categoryListing: LiveData<Listing<VideoCategory>> =
            MutableLiveData(categoryListRepository.getVideoCategoryList(viewModelScope))

    val categoryLiveData: LiveData<PagedList<VideoCategory>> =
            Transformations.switchMap(categoryListing) { it.pagedList }

    val categoryNetworkStateLiveData: LiveData<NetworkState> =
            Transformations.switchMap(categoryListing) { it.networkState }

    val categoryRefreshStateLiveData: LiveData<NetworkState> =
            Transformations.switchMap(categoryListing) { it.refreshState }

    /**
     * Returns null and does nothing if the listing has no value.
     */
    fun refreshCategoryList() = categoryListing.value?.refresh?.invoke()
}
