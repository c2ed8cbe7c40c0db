/*
 * Lists one showcase's photos. Each id set through setShowcaseId becomes a new listing from the
 * repository, and the three public streams switch to that listing's paged list, network state and
 * refresh state. Nothing loads until an id is set and the streams are observed.
 */
package com.dornetec.resplash.ui.showcase.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.domain.showcase.ShowCaseRepository
import com.dornetec.resplash.ui.base.BaseViewModel
import com.dornetec.resplash.util.NetworkState

/**
 * The photos of one showcase, listed once setShowcaseId has named it.
 */
class ShowCaseDetailViewModel(
    private val showCaseRepository: ShowCaseRepository
) : BaseViewModel() {

    private val showcaseIdLiveData = MutableLiveData<String>()

    /**
     * Setting the same id again still makes a new listing, because setValue re-dispatches equal
     * values.
     */
    private val showcasePhotosListing = showcaseIdLiveData.map { id ->
        showCaseRepository.getShowCaseDetailPhotos(id, viewModelScope)
    }

    val showcasePhotosLiveData: LiveData<PagedList<WallPhoto>> =
        showcasePhotosListing.switchMap { it.pagedList }

    val showcasePhotosNetworkStateLiveData: LiveData<NetworkState> =
        showcasePhotosListing.switchMap { it.networkState }

    val showcasePhotosRefreshStateLiveData: LiveData<NetworkState> =
        showcasePhotosListing.switchMap { it.refreshState }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    fun setShowcaseId(id: String) {
        showcaseIdLiveData.value = id
    }
}
