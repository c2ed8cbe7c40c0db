/*
 * Turns each PhotoService list call into a Listing. Filtered and search photos go through their
 * own data source classes, while similar, rank and tag photos use pagedListing lambdas. All but
 * similar photos pass every page to addADWallPhoto with perPage.
 */
package com.dornetec.resplash.domain.photo

import com.dornetec.resplash.data.photo.PhotoService
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.domain.Listing
import com.dornetec.resplash.domain.listingOf
import com.dornetec.resplash.domain.pagedListing
import com.dornetec.resplash.domain.search.SearchPhotoDataSource
import com.dornetec.resplash.util.addADWallPhoto
import com.dornetec.resplash.util.addSimilarADWallPhoto
import kotlinx.coroutines.CoroutineScope

/** The paged photo lists; each call gives a new Listing paged in the caller's scope. */
class PhotoRepository(private val photoService: PhotoService) {

    /** artistId / cid "" for any; v "ve" or "la"; order "new", "hot" or "rec" (PhotoDataSource.Order). */
    fun getPhotos(artistId: String, cid: String, v: String, order: String, scope: CoroutineScope): Listing<WallPhoto> =
        listingOf { PhotoDataSource(photoService, artistId, cid, v, order, scope) }

    /**
     * With perPage 24, a last page of 10 similar photos comes back with no ad added.
     */
    fun getSimilarPhotos(photoId: String, scope: CoroutineScope): Listing<WallPhoto> =
        pagedListing(scope) { page, perPage ->
            // its ad goes in at 12, so only into a full page
            photoService.getSimilarPhotos(photoId, page, perPage).photoList.orEmpty().toMutableList()
                .also { if (it.size >= perPage) addSimilarADWallPhoto(it) }
        }

    /**
     * Paged like tag photos but keyed by rankId; a null photoList gives an empty page and ends the
     * list.
     */
    fun getMyServiceRankPhotos(rankId: Int, scope: CoroutineScope): Listing<WallPhoto> =
        pagedListing(scope) { page, perPage ->
            photoService.getRankPhotos(rankId, page, perPage).photoList.orEmpty().toMutableList()
                .also { addADWallPhoto(it, perPage) }
        }

    fun getMyServiceTagPhotos(tagId: Int, scope: CoroutineScope): Listing<WallPhoto> =
        pagedListing(scope) { page, perPage ->
            photoService.getTagPhotos(tagId, page, perPage).photoList.orEmpty().toMutableList()
                .also { addADWallPhoto(it, perPage) }
        }

    /**
     * The query is captured, so a new query needs a new Listing rather than a refresh.
     */
    fun searchPhotos2WallPhoto(query: String, v: String, scope: CoroutineScope): Listing<WallPhoto> =
        listingOf { SearchPhotoDataSource(photoService, query, v, scope) }
}
