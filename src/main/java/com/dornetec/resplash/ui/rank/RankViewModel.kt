/*
 * Holds paged data for the rank list and for the photos of one chosen rank. Each source is a
 * Listing held in LiveData, and switchMap splits it into paged list, network state and refresh
 * state streams that follow whichever Listing is current.
 */
package com.dornetec.resplash.ui.rank

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.data.rank.Rank
import com.dornetec.resplash.domain.Listing
import com.dornetec.resplash.domain.photo.PhotoRepository
import com.dornetec.resplash.domain.rank.RankListRepository
import com.dornetec.resplash.ui.base.BaseViewModel
import com.dornetec.resplash.util.NetworkState

class RankViewModel(
    private val rankListRepository: RankListRepository,
    private val photoRepository: PhotoRepository
) : BaseViewModel() {

    /**
     * Requested once at construction with viewModelScope and never replaced, so refreshRank is the
     * only way to reload it.
     */
    private val rankListing: LiveData<Listing<Rank>> = MutableLiveData(rankListRepository.getRankList(viewModelScope))
    val rankLiveData: LiveData<PagedList<Rank>> = rankListing.switchMap { it.pagedList }
    val rankNetworkStateLiveData: LiveData<NetworkState> = rankListing.switchMap { it.networkState }
    val rankRefreshStateLiveData: LiveData<NetworkState> = rankListing.switchMap { it.refreshState }

    /**
     * Holds no value until getRankImgListings runs, so the image streams emit nothing and
     * refreshRankImgs returns null before then.
     */
    private val rankImgListing = MutableLiveData<Listing<WallPhoto>>()
    val rankImgLiveData: LiveData<PagedList<WallPhoto>> = rankImgListing.switchMap { it.pagedList }
    val rankImgNetworkStateLiveData: LiveData<NetworkState> = rankImgListing.switchMap { it.networkState }
    val rankImgRefreshStateLiveData: LiveData<NetworkState> = rankImgListing.switchMap { it.refreshState }

    fun refreshRank() = rankListing.value?.refresh?.invoke()
    fun refreshRankImgs() = rankImgListing.value?.refresh?.invoke()

    fun getRankImgListings(rankId: Int) {
        // postValue delivers later on the main thread, so the new Listing is not yet in
        // rankImgListing.value when this returns.
        rankImgListing.postValue(photoRepository.getMyServiceRankPhotos(rankId, viewModelScope))
    }
}
