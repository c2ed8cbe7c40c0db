/*
 * Backs the photo detail screens with one-shot requests wrapped as LiveData, plus the like and
 * collect records kept on this device. Each request method returns a fresh liveData block that
 * runs on Dispatchers.IO once observed, so every call makes a new request. Failures are caught
 * with runCatching and become no emission, null or false. The download ids are only held here so
 * the screen can read them back.
 */
package com.dornetec.resplash.ui.photo.detail

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import com.dornetec.resplash.data.artist.Artist
import com.dornetec.resplash.data.artist.ArtistService
import com.dornetec.resplash.data.photo.PhotoService
import com.dornetec.resplash.data.photo.db.UserPhoto
import com.dornetec.resplash.data.photo.db.UserPhotoDao
import com.dornetec.resplash.data.photo.model.PhotoTag
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.domain.photo.PhotoRepository
import com.dornetec.resplash.ui.base.BaseViewModel
import com.dornetec.resplash.util.downloadPhoto
import java.io.InputStream
import java.util.UUID
import kotlinx.coroutines.Dispatchers

/**
 * The photo detail screens: similar photos, a photo's tags, the artist panel, the photo's stream for
 * the wallpaper, setting the wallpaper, the running download's id, and the photos liked or collected
 * on this device (UserPhoto rows, keyed "<id>_l" / "<id>_c").
 */
class WallPhotoDetailViewModel(
    private val photoRepository: PhotoRepository,
    private val photoService: PhotoService,
    private val artistService: ArtistService,
    private val userPhotoDao: UserPhotoDao,
    private val context: Context
) : BaseViewModel() {

    /** The DownloadManager id of the last download started with the "system" downloader. */
    var downloadId: Long? = null
        private set

    /** The WorkManager id of the last download started with the app's own downloader. */
    var downloadUUID: UUID? = null
        private set

    /**
     * The only writer of downloadId, which stays null until a download has been started.
     */
    fun setDownloadId(id: Long) {
        downloadId = id
    }

    fun setDownloadUUID(uuid: UUID) {
        downloadUUID = uuid
    }

    /**
     * Each call builds a new listing tied to viewModelScope, so its loads stop when this view
     * model is cleared.
     */
    fun getSimilarCategoryPhoto(photoId: String): LiveData<PagedList<WallPhoto>> =
        photoRepository.getSimilarPhotos(photoId, viewModelScope).pagedList

    /** The tags of a photo; nothing is emitted when the request fails. */
    fun searchPhotoTagLiveData(photoId: String): LiveData<List<PhotoTag>> = liveData(Dispatchers.IO) {
        // A response with null data emits an empty list, so observers can tell no tags from a
        // failed request, which emits nothing.
        runCatching { photoService.getPhotoTags(photoId) }.getOrNull()?.let { emit(it.data ?: emptyList()) }
    }

    /** The artist with a few of their photos; nothing is emitted when the request fails. */
    fun duiSearchArtistLiveData(artistId: String): LiveData<Artist> = liveData(Dispatchers.IO) {
        runCatching { artistService.getArtist(artistId) }.getOrNull()?.let { emit(it) }
    }

    /** The photo at url as a stream, or null when it could not be fetched. */
    fun downloadLiveData(url: String): LiveData<InputStream?> = liveData(Dispatchers.IO) {
        // Null when downloadPhoto gives no response or throws; the stream is left open here, and
        // setWallpaperLiveData(InputStream) is the method in this class that closes it.
        emit(runCatching { downloadPhoto(url)?.byteStream() }.getOrNull())
    }

    fun setWallpaperLiveData(inputStream: InputStream): LiveData<Boolean> = liveData(Dispatchers.IO) {
        // use closes the stream whether or not setStream throws; the result is true only when
        // setStream returned normally.
        emit(runCatching { inputStream.use { WallpaperManager.getInstance(context).setStream(it) } }.isSuccess)
    }

    fun setWallpaperLiveData(bitmap: Bitmap): LiveData<Boolean> = liveData(Dispatchers.IO) {
        emit(runCatching { WallpaperManager.getInstance(context).setBitmap(bitmap) }.isSuccess)
    }

    /**
     * The DAO's row count becomes a flag: 0 rows gives false, and 1 or more gives true.
     */
    fun getLikePhotoCountById(did: String): LiveData<Boolean> =
        userPhotoDao.getUserLikePhotoCountById(did).map { it > 0 }

    fun getCollectionPhotoCountById(did: String): LiveData<Boolean> =
        userPhotoDao.getUserCollectPhotoCountById(did).map { it > 0 }

    /**
     * Likes and collections go through the same insert; which kind a row is comes from the
     * UserPhoto passed in.
     */
    fun addLikePhoto(photo: UserPhoto) = userPhotoDao.insert(photo)

    fun deleteLikePhoto(did: String) = userPhotoDao.deleteUserLikePhotos(did)

    fun addCollectionPhoto(photo: UserPhoto) = userPhotoDao.insert(photo)

    fun deleteCollectionPhoto(did: String) = userPhotoDao.deleteUserCollectPhotos(did)
}
