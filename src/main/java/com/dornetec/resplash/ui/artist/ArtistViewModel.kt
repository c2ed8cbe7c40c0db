/*
 * Holds the state for artist screens: one artist-detail stream per id, plus five paged listings of
 * photos or artists. Each listing sits in a LiveData of Listing, and three switchMap views come
 * from it, so posting a new Listing moves observers onto that listing's page list, network state
 * and refresh state. The artist and general-user listings are built once when the view model is
 * constructed. The vertical and landscape photo listings appear only after
 * getVerticalArtistListings or getLandscapeArtistListings is called with an artist id. Each
 * refresh method calls the current listing's refresh lambda when a listing is present.
 */
package com.dornetec.resplash.ui.artist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList

import com.dornetec.resplash.data.artist.Artist
import com.dornetec.resplash.data.artist.ArtistDetail
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.domain.Listing
import com.dornetec.resplash.domain.artist.ArtistListRepository
import com.dornetec.resplash.domain.artist.ArtistRepository
import com.dornetec.resplash.domain.photo.PhotoRepository
import com.dornetec.resplash.ui.base.BaseViewModel
import com.dornetec.resplash.util.livedata.lazyMap

import kotlinx.coroutines.launch

class ArtistViewModel(
    private val artistRepository: ArtistRepository,
    private val artistListRepository: ArtistListRepository,
    private val photoRepository: PhotoRepository,
) : BaseViewModel() {

    /**
     * Detail streams come from lazyMap with this factory. Each stream is a MutableLiveData that
     * starts empty and gets the repository result through postValue from a coroutine in
     * viewModelScope, so the load is cancelled when the view model is cleared.
     */
    private val artistDetailsLiveData: Map<String, LiveData<ArtistDetail>> = lazyMap { artistId: String ->
        return@lazyMap MutableLiveData<ArtistDetail>().apply {
            viewModelScope.launch {
                postValue(artistRepository.getArtistDetail(artistId))
            }
        }
    }

    private val memberListing: MutableLiveData<Listing<WallPhoto>> = MutableLiveData()
    /**
     * switchMap emits nothing until memberListing has a value, and each new Listing switches
     * observers to that listing's pagedList. The network and refresh state lines below work the
     * same way.
     */
    private val memberLiveData = memberListing.switchMap { it.pagedList }
    private val memberNetworkStateLiveData = memberListing.switchMap { it.networkState }
    private val memberRefreshStateLiveData = memberListing.switchMap { it.refreshState }

    private val verticalArtistImgListing: MutableLiveData<Listing<WallPhoto>> = MutableLiveData()
    private val verticalArtistImgLiveData = verticalArtistImgListing.switchMap { it.pagedList }
    private val verticalArtistImgNetworkStateLiveData = verticalArtistImgListing.switchMap { it.networkState }
    private val verticalArtistImgRefreshStateLiveData = verticalArtistImgListing.switchMap { it.refreshState }

    private val landscapeArtistImgListing: MutableLiveData<Listing<WallPhoto>> = MutableLiveData()
    private val landscapeArtistImgLiveData = landscapeArtistImgListing.switchMap { it.pagedList }
    private val landscapeArtistImgNetworkStateLiveData = landscapeArtistImgListing.switchMap { it.networkState }
    private val landscapeArtistImgRefreshStateLiveData = landscapeArtistImgListing.switchMap { it.refreshState }

    /**
     * The listing is requested once at construction with the "artist" type and set as the initial
     * value, so refreshArtist always finds one.
     */
    private val artistListing: LiveData<Listing<Artist>> = MutableLiveData(
        artistListRepository.getArtistList("artist", viewModelScope)
    )
    private val artistLiveData = artistListing.switchMap { it.pagedList }
    private val artistNetworkStateLiveData = artistListing.switchMap { it.networkState }
    private val artistRefreshStateLiveData = artistListing.switchMap { it.refreshState }

    /**
     * Built the same way with the "general" type, so refreshGeneralUser also always has a listing
     * to refresh.
     */
    private val generalUserListing: LiveData<Listing<Artist>> = MutableLiveData(
        artistListRepository.getArtistList("general", viewModelScope)
    )
    private val generalUserLiveData = generalUserListing.switchMap { it.pagedList }
    private val generalUserNetworkStateLiveData = generalUserListing.switchMap { it.networkState }
    private val generalUserRefreshStateLiveData = generalUserListing.switchMap { it.refreshState }

    /**
     * Looks up the id in the lazyMap-backed map, whose factory above builds the detail stream.
     */
    fun artistInfoLiveData(id: String): LiveData<ArtistDetail> {
        return artistDetailsLiveData.getValue(id)
    }

    fun getMemberLiveData(): LiveData<PagedList<WallPhoto>> {
        return memberLiveData
    }

    fun getMemberNetworkStateLiveData() = memberNetworkStateLiveData

    fun getMemberRefreshStateLiveData() = memberRefreshStateLiveData

    /**
     * Does nothing and returns null while no member listing has been set.
     */
    fun refreshMemberIllust() = memberListing.value?.refresh?.invoke()

    fun getVerticalArtistImgLiveData() = verticalArtistImgLiveData

    fun getVerticalArtistImgNetworkStateLiveData() = verticalArtistImgNetworkStateLiveData

    fun getVerticalArtistImgRefreshStateLiveData() = verticalArtistImgRefreshStateLiveData

    /**
     * The id goes in as a string along with the fixed "ve" and "new" arguments. postValue delivers
     * the listing on the main thread later, so the getters switch only after it arrives, and a
     * refresh called right away may find no listing yet.
     */
    fun getVerticalArtistListings(artistId: Int) {
        verticalArtistImgListing.postValue(
            photoRepository.getPhotos(artistId.toString(), "", "ve", "new", viewModelScope)
        )
    }

    fun refreshVerticalArtistImgs() = verticalArtistImgListing.value?.refresh?.invoke()

    fun getLandscapeArtistImgLiveData() = landscapeArtistImgLiveData

    fun getLandscapeArtistImgNetworkStateLiveData() = landscapeArtistImgNetworkStateLiveData

    fun getLandscapeArtistImgRefreshStateLiveData() = landscapeArtistImgRefreshStateLiveData

    /**
     * Same as the vertical case but with "la". A later call replaces the listing, and observers
     * switch to the new one.
     */
    fun getLandscapeArtistListings(artistId: Int) {
        landscapeArtistImgListing.postValue(
            photoRepository.getPhotos(artistId.toString(), "", "la", "new", viewModelScope)
        )
    }

    fun refreshLandscapeArtistImgs() = landscapeArtistImgListing.value?.refresh?.invoke()

    fun getArtistLiveData() = artistLiveData

    fun getArtistNetworkStateLiveData() = artistNetworkStateLiveData

    fun getArtistRefreshStateLiveData() = artistRefreshStateLiveData

    fun refreshArtist() = artistListing.value?.refresh?.invoke()

    fun getGeneralUserLiveData() = generalUserLiveData

    fun getGeneralUserNetworkStateLiveData() = generalUserNetworkStateLiveData

    fun getGeneralUserRefreshStateLiveData() = generalUserRefreshStateLiveData

    fun refreshGeneralUser() = generalUserListing.value?.refresh?.invoke()

}
