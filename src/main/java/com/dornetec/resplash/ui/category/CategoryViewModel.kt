/*
 * Exposes paged category lists and paged photo lists to the UI, each built from a Listing returned
 * by a repository. Every Listing sits in its own LiveData, and switchMap turns it into separate
 * streams for the paged list, the network state and the refresh state. The get methods post a new
 * Listing, so observers move over to the new data. The refresh methods call that Listing's refresh
 * callback. The two category listings are loaded as soon as the view model is built. The photo
 * listings stay empty until their get method is called.
 */
package com.dornetec.resplash.ui.category

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList

import com.dornetec.resplash.data.category.Category
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.domain.Listing
import com.dornetec.resplash.domain.category.CategoryListRepository
import com.dornetec.resplash.domain.photo.PhotoRepository
import com.dornetec.resplash.ui.base.BaseViewModel
import com.dornetec.resplash.util.NetworkState

class CategoryViewModel(
    private val categoryListRepository: CategoryListRepository,
    private val photoRepository: PhotoRepository
) : BaseViewModel() {
    /**
     * Built once, when the view model is constructed, so category loading starts before any
     * observer attaches; it is never replaced, only refreshed.
     */
    private val categoryListing: LiveData<Listing<Category>> = MutableLiveData(categoryListRepository.getCategoryList(viewModelScope))
    /**
     * switchMap follows the pagedList of whatever Listing is current, and it only reads it while
     * this LiveData is observed.
     */
    val categoryLiveData =
        Transformations.switchMap(categoryListing) { it.pagedList }

    val categoryNetworkStateLiveData =
        Transformations.switchMap(categoryListing) { it.networkState }

    val categoryRefreshStateLiveData =
        Transformations.switchMap(categoryListing) { it.refreshState }

    /**
     * Holds no value until getNewCategoryPhotoListings runs, so the three derived LiveData emit
     * nothing before then.
     */
    private val newCategoryPhotosListing = MutableLiveData<Listing<WallPhoto>>()
    val newCategoryPhotosLiveData = Transformations.switchMap(newCategoryPhotosListing) { it.pagedList }
    val newCategoryPhotosNetworkStateLiveData = Transformations.switchMap(newCategoryPhotosListing) { it.networkState }
    val newCategoryPhotosRefreshStateLiveData = Transformations.switchMap(newCategoryPhotosListing) { it.refreshState }

    private val hotCategoryPhotosListing = MutableLiveData<Listing<WallPhoto>>()
    val hotCategoryPhotosLiveData = Transformations.switchMap(hotCategoryPhotosListing) { it.pagedList }
    val hotCategoryPhotosNetworkStateLiveData = Transformations.switchMap(hotCategoryPhotosListing) { it.networkState }
    val hotCategoryPhotosRefreshStateLiveData = Transformations.switchMap(hotCategoryPhotosListing) { it.refreshState }


    /**
     * A second, separate call to getCategoryList, so this listing pages and refreshes on its own,
     * apart from categoryListing.
     */
    private val landscapeCategoryListing: LiveData<Listing<Category>> = MutableLiveData(categoryListRepository.getCategoryList(viewModelScope))
    val landscapeCategoryLiveData =
        Transformations.switchMap(landscapeCategoryListing) { it.pagedList }

    val landscapeCategoryNetworkStateLiveData =
        Transformations.switchMap(landscapeCategoryListing) { it.networkState }

    val landscapeCategoryRefreshStateLiveData =
        Transformations.switchMap(landscapeCategoryListing) { it.refreshState }

    private val newLandscapeCategoryPhotosListing = MutableLiveData<Listing<WallPhoto>>()
    val newLandscapeCategoryPhotosLiveData = Transformations.switchMap(newLandscapeCategoryPhotosListing) { it.pagedList }
    val newLandscapeCategoryPhotosNetworkStateLiveData = Transformations.switchMap(newLandscapeCategoryPhotosListing) { it.networkState }
    val newLandscapeCategoryPhotosRefreshStateLiveData = Transformations.switchMap(newLandscapeCategoryPhotosListing) { it.refreshState }

    private val hotLandscapeCategoryPhotosListing = MutableLiveData<Listing<WallPhoto>>()
    val hotLandscapeCategoryPhotosLiveData = Transformations.switchMap(hotLandscapeCategoryPhotosListing) { it.pagedList }
    val hotLandscapeCategoryPhotosNetworkStateLiveData = Transformations.switchMap(hotLandscapeCategoryPhotosListing) { it.networkState }
    val hotLandscapeCategoryPhotosRefreshStateLiveData = Transformations.switchMap(hotLandscapeCategoryPhotosListing) { it.refreshState }


    /**
     * Only the paged list is exposed for similar photos; it has no network or refresh state
     * stream.
     */
    private val similarCategoryPhotosListing = MutableLiveData<Listing<WallPhoto>>()
    val similarCategoryPhotosLiveData = Transformations.switchMap(similarCategoryPhotosListing) { it.pagedList }


    /**
     * Returns null and does nothing if there is no Listing or it has no refresh callback.
     */
    fun refreshCategoryList() =
        categoryListing.value?.refresh?.invoke()

    /**
     * postValue delivers on the main thread later, so a refresh called straight after this may
     * still act on the previous Listing, or on none at all.
     */
    fun getNewCategoryPhotoListings(cid:String) {
        newCategoryPhotosListing.postValue(photoRepository.getPhotos("",cid, "ve","new",viewModelScope))
    }

    fun refreshNewCategoryPhotos() =
        newCategoryPhotosListing.value?.refresh?.invoke()

    fun getHotCategoryPhotoListings(cid:String) {
        hotCategoryPhotosListing.postValue(photoRepository.getPhotos("",cid, "ve","hot",viewModelScope))
    }

    fun refreshHotCategoryPhotos() =
        hotCategoryPhotosListing.value?.refresh?.invoke()

    fun refreshLandscapeCategoryList() =
        landscapeCategoryListing.value?.refresh?.invoke()

    /**
     * Same flow as getNewCategoryPhotoListings; only the fixed third argument passed to getPhotos
     * differs.
     */
    fun getNewLandscapeCategoryPhotoListings(cid:String) {
        newLandscapeCategoryPhotosListing.postValue(photoRepository.getPhotos("",cid, "la","new",viewModelScope))
    }

    fun refreshNewLandscapeCategoryPhotos() =
        newLandscapeCategoryPhotosListing.value?.refresh?.invoke()

    fun getHotLandscapeCategoryPhotoListings(cid:String) {
        hotLandscapeCategoryPhotosListing.postValue(photoRepository.getPhotos("",cid, "la","hot",viewModelScope))
    }

    fun refreshHotLandscapeCategoryPhotos() =
        hotLandscapeCategoryPhotosListing.value?.refresh?.invoke()


    /**
     * Each call replaces the Listing, and observers of similarCategoryPhotosLiveData switch to the
     * new photo's pages.
     */
    fun getSimilarCategoryPhotoListings(photoID: String) {
        similarCategoryPhotosListing.postValue(photoRepository.getSimilarPhotos(photoID,viewModelScope))
    }


    /**
     * Builds a fresh holder on every call and keeps no reference to it, so each call starts a new
     * repository request, and the Listing's refresh cannot be reached through this view model.
     */
    fun getSimilarCategoryPhoto(photoID: String): LiveData<PagedList<WallPhoto>> {
        val listing = MutableLiveData<Listing<WallPhoto>>()
        listing.postValue(photoRepository.getSimilarPhotos(photoID,viewModelScope))
        return Transformations.switchMap(listing) { it.pagedList }
    }
}
