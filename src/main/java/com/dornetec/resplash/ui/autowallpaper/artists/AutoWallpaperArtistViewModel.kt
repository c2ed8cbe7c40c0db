/*
 * Exposes the auto-wallpaper artist selection and a paged artist list to the UI. Selection data
 * comes straight from the auto-wallpaper repository as LiveData. The artist list is requested
 * once, at construction, as a Listing and is split into paged data, load state and refresh state
 * through switchMap. Adds and removes run as viewModelScope coroutines, so they are cancelled with
 * the ViewModel and report back only through the repository's LiveData.
 */
package com.dornetec.resplash.ui.autowallpaper.artists

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import com.dornetec.resplash.data.artist.Artist
import com.dornetec.resplash.data.autowallpaper.model.AutoWallpaperArtist
import com.dornetec.resplash.domain.Listing
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.domain.artist.ArtistListRepository
import com.dornetec.resplash.domain.autowallpaper.AutoWallpaperRepository
import com.dornetec.resplash.ui.base.BaseViewModel
import com.dornetec.resplash.util.NetworkState
import com.dornetec.resplash.util.Result
import com.dornetec.resplash.util.livedata.Event
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch

class AutoWallpaperArtistViewModel(
    private val autoWallpaperRepository: AutoWallpaperRepository,
    private val artistListRepository: ArtistListRepository,
    private val sharedPreferencesRepository: SharedPreferencesRepository
) : BaseViewModel() {

    val selectedAutoWallpaperArtists: LiveData<List<AutoWallpaperArtist>> =
        autoWallpaperRepository.getSelectedAutoWallpaperArtists()
    val selectedAutoWallpaperArtistIds: LiveData<List<Int>> =
        autoWallpaperRepository.getSelectedAutoWallpaperArtistIds()

    val numArtistsLiveData = autoWallpaperRepository.getNumberOfAutoWallpaperArtistsLiveData()

    private val _addArtistResultLiveData: MutableLiveData<Event<Result<Artist>>> =
        MutableLiveData()
    val addArtistResultLiveData: LiveData<Event<Result<Artist>>> =
        _addArtistResultLiveData

    /**
     * The listing is created once, bound to viewModelScope, and wrapped in a MutableLiveData so
     * the three switchMap fields below derive from one source.
     */
    private val artistListing: LiveData<Listing<Artist>> =
        MutableLiveData(artistListRepository.getArtistList("artist", viewModelScope))

    fun isArtistUsedForAutoWallpaper(id: Int) =
        autoWallpaperRepository.isArtistUsedForAutoWallpaper(id)

    /**
     * Each switchMap follows a LiveData inside the current Listing, so paged data, network state
     * and refresh state all come from the same listing instance.
     */
    val artistLiveData: LiveData<PagedList<Artist>> = artistListing.switchMap { it.pagedList }
    val artistNetworkStateLiveData: LiveData<NetworkState> =
        artistListing.switchMap { it.networkState }
    val artistRefreshStateLiveData: LiveData<NetworkState> =
        artistListing.switchMap { it.refreshState }

    /**
     * No result is returned here; observers of the selected-artist LiveData see the change once
     * the repository has stored it.
     */
    fun addAutoWallpaperArtist(artist: AutoWallpaperArtist) {
        viewModelScope.launch {
            autoWallpaperRepository.addArtistToAutoWallpaper(artist)
        }
    }

    fun getArtistDetailsAndAdd(id: Int) {
    }

    fun removeAutoWallpaperArtist(id: Int) {
        viewModelScope.launch {
            autoWallpaperRepository.removeArtistFromAutoWallpaper(id)
        }
    }

    /**
     * The comparison is strict: with lastFetch 25 hours ago the difference exceeds ONE_DAY
     * (86,400,000 ms) and the result is true, while exactly one day ago gives false.
     */
    private fun areSuggestedCollectionsStale(lastFetch: Long) =
        System.currentTimeMillis() - lastFetch > ONE_DAY

    /**
     * The null-aware calls make this do nothing and return null when the listing has no value or
     * no refresh function.
     */
    fun refreshArtist() = artistListing.value?.refresh?.invoke()

    companion object {
        private val ONE_DAY = TimeUnit.DAYS.toMillis(1)
    }
}
