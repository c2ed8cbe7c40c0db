/*
 * Turns a search string into paged search results for four kinds of content: two photo searches,
 * showcases and artists. updateQuery feeds two query LiveData objects. Each query is mapped to a
 * repository Listing, or to null when blank. Three switchMaps then expose each listing's paged
 * list, network state and refresh state to the UI. The photo searches hang off their own query so
 * filterPhotoSearch can restart them alone.
 */
package com.dornetec.resplash.ui.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList

import com.dornetec.resplash.data.artist.Artist
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.data.showcase.ShowCaseListDetail
import com.dornetec.resplash.domain.Listing
import com.dornetec.resplash.domain.photo.PhotoRepository
import com.dornetec.resplash.domain.search.SearchPhotoDataSource
import com.dornetec.resplash.domain.search.artist.SearchArtistListRepository
import com.dornetec.resplash.domain.search.showcase.SearchShowCaseRepository
import com.dornetec.resplash.ui.base.BaseViewModel
import com.dornetec.resplash.util.NetworkState

class SearchViewModel(
    private val photoRepository: PhotoRepository,
    private val searchShowCaseRepository: SearchShowCaseRepository,
    private val searchArtistRepository: SearchArtistListRepository
) : BaseViewModel() {

    /**
     * Query for the showcase and artist searches. It starts empty, so both listings begin as null
     * and no request is made until updateQuery posts a non-blank string.
     */
    private val _queryLiveData = MutableLiveData("")
    private val queryLiveData: LiveData<String> = _queryLiveData
    /**
     * Separate query for the two photo searches, so filterPhotoSearch can run them again without
     * restarting showcase and artist paging.
     */
    private val _queryPhotoLiveData = MutableLiveData("")
    private val queryPhotoLiveData: LiveData<String> = _queryPhotoLiveData
    var order: SearchPhotoDataSource.Companion.Order = SearchPhotoDataSource.Companion.Order.RELEVANT
    var contentFilter: SearchPhotoDataSource.Companion.ContentFilter = SearchPhotoDataSource.Companion.ContentFilter.LOW
    var color: SearchPhotoDataSource.Companion.Color = SearchPhotoDataSource.Companion.Color.ANY
    var orientation: SearchPhotoDataSource.Companion.Orientation = SearchPhotoDataSource.Companion.Orientation.ANY

    /**
     * Builds a new Listing each time the photo query emits, even when the string is unchanged.
     * Blank or whitespace-only queries such as "  " map to null. This is a single LiveData read by
     * the three switchMaps below, so one emission calls the repository once, not three times.
     */
    private val wallPhotoListing: LiveData<Listing<WallPhoto>?> = Transformations.map(queryPhotoLiveData) { query ->
        if (query.isNotBlank()) photoRepository.searchPhotos2WallPhoto(
            query, "ve", viewModelScope
        ) else null
    }

    /**
     * When the listing is null the lambda returns null, so switchMap drops its source and
     * observers keep the last list they received.
     */
    val wallPhotosLiveData: LiveData<PagedList<WallPhoto>> =
        Transformations.switchMap(wallPhotoListing) { listing -> listing?.pagedList }
    val wallPhotosNetworkStateLiveData: LiveData<NetworkState> =
        Transformations.switchMap(wallPhotoListing) { listing -> listing?.networkState }
    /**
     * Unlike the two above, a null listing yields a new EMPTY state, so a cleared query still
     * tells observers there is nothing to show.
     */
    val wallPhotosRefreshStateLiveData: LiveData<NetworkState> =
        Transformations.switchMap(wallPhotoListing) { listing -> listing?.refreshState ?: MutableLiveData<NetworkState>(NetworkState.EMPTY) }

    /**
     * Same pipeline as the wall photo search; only the second argument passed to the repository
     * differs.
     */
    private val landscapePhotoListing: LiveData<Listing<WallPhoto>?> = Transformations.map(queryPhotoLiveData) { query ->
        if (query.isNotBlank()) photoRepository.searchPhotos2WallPhoto(
            query, "la", viewModelScope
        ) else null
    }

    val landscapePhotosLiveData: LiveData<PagedList<WallPhoto>> =
        Transformations.switchMap(landscapePhotoListing) { listing -> listing?.pagedList }
    val landscapePhotosNetworkStateLiveData: LiveData<NetworkState> =
        Transformations.switchMap(landscapePhotoListing) { listing -> listing?.networkState }
    val landscapePhotosRefreshStateLiveData: LiveData<NetworkState> =
        Transformations.switchMap(landscapePhotoListing) { listing -> listing?.refreshState ?: MutableLiveData<NetworkState>(NetworkState.EMPTY) }

    /**
     * The showcase and artist listings follow queryLiveData, so filterPhotoSearch leaves them
     * untouched.
     */
    private val showcaseListing: LiveData<Listing<ShowCaseListDetail>?> = Transformations.map(queryLiveData) { query ->
        if (query.isNotBlank()) searchShowCaseRepository.getShowCasePreview(
            query, viewModelScope
        ) else null
    }

    val showcaseLiveData: LiveData<PagedList<ShowCaseListDetail>> =
        Transformations.switchMap(showcaseListing) { listing -> listing?.pagedList }
    val showcaseNetworkStateLiveData: LiveData<NetworkState> =
        Transformations.switchMap(showcaseListing) { listing -> listing?.networkState }
    val showcaseRefreshStateLiveData: LiveData<NetworkState> =
        Transformations.switchMap(showcaseListing) { listing -> listing?.refreshState ?: MutableLiveData<NetworkState>(NetworkState.EMPTY) }

    private val artistsListing: LiveData<Listing<Artist>?> = Transformations.map(queryLiveData) { query ->
        if (query.isNotBlank()) searchArtistRepository.searchArtistList(
            query, viewModelScope
        ) else null
    }

    val artistsLiveData: LiveData<PagedList<Artist>> =
        Transformations.switchMap(artistsListing) { listing -> listing?.pagedList }
    val artistsNetworkStateLiveData: LiveData<NetworkState> =
        Transformations.switchMap(artistsListing) { listing -> listing?.networkState }
    val artistsRefreshStateLiveData: LiveData<NetworkState> =
        Transformations.switchMap(artistsListing) { listing -> listing?.refreshState ?: MutableLiveData<NetworkState>(NetworkState.EMPTY) }

    /**
     * postValue can be called from any thread. The values reach observers later on the main
     * thread, and if several posts happen before then, only the last one is delivered.
     */
    fun updateQuery(query: String) {
        _queryLiveData.postValue(query)
        _queryPhotoLiveData.postValue(query)
    }

    // Re-posts the current query so the photo searches run again with the current filters.
    fun filterPhotoSearch() {
        // Posting the same string still counts as a change for MutableLiveData, so both photo maps
        // call the repository again and new Listings replace the old ones.
        _queryPhotoLiveData.postValue(queryPhotoLiveData.value)
    }
}
