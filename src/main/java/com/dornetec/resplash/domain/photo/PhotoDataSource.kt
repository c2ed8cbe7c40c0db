/*
 * Loads one page of filtered photos per call for PhotoRepository.getPhotos. The filters stay fixed
 * for the life of the source, so a refresh repeats the same query.
 */
package com.dornetec.resplash.domain.photo

import androidx.annotation.StringRes
import com.dornetec.resplash.R
import com.dornetec.resplash.data.photo.PhotoService
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.domain.BaseDataSource
import com.dornetec.resplash.util.addADWallPhoto
import kotlinx.coroutines.CoroutineScope

/**
 * The photos of an artist and/or a category ("" for any), of one type ("ve" portrait, "la"
 * landscape), in one order ([Order.value]).
 */
class PhotoDataSource(
    private val photoService: PhotoService,
    private val artistId: String,
    private val cid: String,
    private val type: String,
    private val order: String,
    scope: CoroutineScope
) : BaseDataSource<String, WallPhoto>(scope) {

    enum class Order(@StringRes val titleRes: Int, val value: String) {
        NEW(R.string.order_latest, "new"),
        HOT(R.string.order_hot, "hot"),
        REC(R.string.recommend, "rec")
    }

    /**
     * A null photoList becomes empty. The mutable copy goes to addADWallPhoto with perPage before
     * paging tests it for emptiness.
     */
    override suspend fun getPage(page: Int, perPage: Int): MutableList<WallPhoto> =
        photoService.getPhotos(artistId, cid, type, order, page, perPage).photoList.orEmpty().toMutableList()
            .also { addADWallPhoto(it, perPage) }
}
