/*
 * Backs the auto-wallpaper category screens: it exposes the repository's selected categories,
 * their ids and their count as LiveData, and holds one paged category listing built at
 * construction. The paged list, network state and refresh state are all drawn from that listing
 * through switchMap, so observers follow whichever Listing the holder carries. Add and remove run
 * as coroutines in viewModelScope, so they are cancelled when the view model is cleared, and
 * refreshing goes only through the stored listing's refresh function.
 */
package com.dornetec.resplash.ui.autowallpaper.category

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList

import com.dornetec.resplash.data.autowallpaper.model.AutoWallpaperCategory
import com.dornetec.resplash.data.category.Category
import com.dornetec.resplash.domain.Listing
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.domain.autowallpaper.AutoWallpaperRepository
import com.dornetec.resplash.domain.category.CategoryListRepository
import com.dornetec.resplash.ui.base.BaseViewModel
import com.dornetec.resplash.util.NetworkState
import com.dornetec.resplash.util.Result
import com.dornetec.resplash.util.livedata.Event

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.launch

class AutoWallpaperCategoryViewModel(
    private val autoWallpaperRepository: AutoWallpaperRepository,
    private val categoryListRepository: CategoryListRepository,
    private val sharedPreferencesRepository: SharedPreferencesRepository
) : BaseViewModel() {

    val selectedAutoWallpaperCategory: LiveData<List<AutoWallpaperCategory>> = autoWallpaperRepository.getSelectedAutoWallpaperCategory()

    val selectedAutoWallpaperCategoryIds: LiveData<List<String>> = autoWallpaperRepository.getSelectedAutoWallpaperCategoryIds()

    val numCategoryLiveData: LiveData<Int> = autoWallpaperRepository.getNumberOfAutoWallpaperCategoryLiveData()

    private val _addCategoryResultLiveData = MutableLiveData<Event<Result<Category>>>()
    val addCategoryResultLiveData: LiveData<Event<Result<Category>>> = _addCategoryResultLiveData

    /**
     * The listing is requested once, here, with viewModelScope, so its paging work lives as long
     * as this view model; the holder gets no new value in this class, so each switchMap below maps
     * this single Listing.
     */
    private val categoryListing: LiveData<Listing<Category>> = MutableLiveData(categoryListRepository.getCategoryList(viewModelScope))

    val categoryLiveData: LiveData<PagedList<Category>> = categoryListing.switchMap { it.pagedList }

    val categoryNetworkStateLiveData: LiveData<NetworkState> = categoryListing.switchMap { it.networkState }
    val categoryRefreshStateLiveData: LiveData<NetworkState> = categoryListing.switchMap { it.refreshState }

    /**
     * Passes the id straight to the repository and returns whatever the repository returns.
     */
    fun isCategoryUsedForAutoWallpaper(id: String) = autoWallpaperRepository.isCategoryUsedForAutoWallpaper(id)

    fun getArtistDetailsAndAdd(id: Int) {

    }

    /**
     * Returns before the repository write completes, so a caller cannot rely on the category being
     * stored when this call returns.
     */
    fun addAutoWallpaperCategory(category: AutoWallpaperCategory) {
        viewModelScope.launch {
            autoWallpaperRepository.addCategoryToAutoWallpaper(category)
        }
    }

    /**
     * Same as adding: the removal runs in a launched coroutine and may still be pending when this
     * returns.
     */
    fun removeAutoWallpaperCategory(id: String) {
        viewModelScope.launch {
            autoWallpaperRepository.removeCategoryFromAutoWallpaper(id)
        }
    }

    private fun areSuggestedCollectionsStale(lastFetch: Long): Boolean = System.currentTimeMillis() - lastFetch > ONE_DAY

    /**
     * Returns null and does nothing while the holder has no Listing; otherwise it invokes that
     * listing's refresh function.
     */
    fun refreshCategory() = categoryListing.value?.refresh?.invoke()

    companion object {
        private val ONE_DAY = TimeUnit.DAYS.toMillis(1)
    }
}
