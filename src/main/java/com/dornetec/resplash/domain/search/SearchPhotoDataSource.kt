/*
 * Loads one page of search results per call for PhotoRepository.searchPhotos2WallPhoto, with the
 * query and type fixed for the life of the source.
 */
package com.dornetec.resplash.domain.search

import com.dornetec.resplash.data.photo.PhotoService
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.domain.BaseDataSource
import com.dornetec.resplash.util.addADWallPhoto
import kotlinx.coroutines.CoroutineScope

/** The photos of one type ("ve" / "la") that match a query. */
class SearchPhotoDataSource(
    private val photoService: PhotoService,
    private val query: String,
    private val type: String,
    scope: CoroutineScope
) : BaseDataSource<String, WallPhoto>(scope) {

    companion object {
        // The search filters SearchViewModel keeps; the server takes the query and type alone.
        enum class Order { RELEVANT }
        enum class ContentFilter { LOW }
        enum class Color { ANY }
        enum class Orientation { ANY }
    }

    /**
     * Here the service takes page and perPage before query and type. A null photoList becomes
     * empty, and the copy goes to addADWallPhoto before paging tests it.
     */
    override suspend fun getPage(page: Int, perPage: Int): MutableList<WallPhoto> =
        photoService.searchPhotos(page, perPage, query, type).photoList.orEmpty().toMutableList()
            .also { addADWallPhoto(it, perPage) }
}
