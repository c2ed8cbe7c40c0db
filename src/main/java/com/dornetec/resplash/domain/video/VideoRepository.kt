/*
 * Serves video data from two sources: remote video lists and a remote insert call through the
 * video services, and local liked and collected videos through two DAOs. Remote lists are built by
 * a VideoDataSourceFactory tied to a caller-supplied CoroutineScope. Local lists come out as
 * LiveData of PagedList, and each has a variant that converts rows to VideoDetailBean. Presence
 * checks turn a row count into a Boolean. The repository holds no mutable state of its own;
 * everything it uses comes through the constructor.
 */
package com.dornetec.resplash.domain.video

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.paging.Config
import androidx.paging.PagedList
import androidx.paging.toLiveData

import com.dornetec.resplash.data.video.InsertVideoService
import com.dornetec.resplash.data.video.VideoDetailBean
import com.dornetec.resplash.data.video.VideoService
import com.dornetec.resplash.data.video.db.CollectionVideo
import com.dornetec.resplash.data.video.db.CollectionVideoDao
import com.dornetec.resplash.data.video.db.LikeVideo
import com.dornetec.resplash.data.video.db.LikeVideoDao
import com.dornetec.resplash.domain.Listing
import com.dornetec.resplash.util.Result
import com.dornetec.resplash.util.safeApiCall

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The dispatcher defaults to Dispatchers.IO and is used only by insertVideo.
 */
class VideoRepository(
    private val videoService: VideoService,
    private val insertVideoService: InsertVideoService,
    private val likeVideoDao: LikeVideoDao,
    private val collectionDao: CollectionVideoDao,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    /**
     * Same as getCategoryVideoList except that the factory gets an empty cid. Paging runs in the
     * caller's scope, so cancelling that scope stops its loads.
     */
    fun getVideoList(scope: CoroutineScope, order: String): Listing<VideoDetailBean> {
        val sourceFactory = VideoDataSourceFactory(
            videoService = videoService,
            cid = "",
            order = order,
            scope = scope
        )
        return sourceFactory.createListing()
    }

    fun getCategoryVideoList(cid: String, order: String, scope: CoroutineScope): Listing<VideoDetailBean> {
        val sourceFactory = VideoDataSourceFactory(
            videoService = videoService,
            cid = cid,
            order = order,
            scope = scope
        )
        return sourceFactory.createListing()
    }

    /**
     * Sends every field of the bean as separate arguments. The call goes through safeApiCall on
     * the injected dispatcher, and its outcome comes back as a Result<String>.
     */
    suspend fun insertVideo(videoBean: VideoDetailBean): Result<String> {
        return safeApiCall(dispatcher) {
            insertVideoService.insertVideo(videoBean.id,
                videoBean.name,
                videoBean.desc,
                videoBean.atime,
                videoBean.img,
                videoBean.video,
                videoBean.category,
                videoBean.width,
                videoBean.height,
                videoBean.play,
                videoBean.download,
                videoBean.click)
        }
    }

    suspend fun addToLikeVideo(video: LikeVideo) {
        likeVideoDao.insert(video)
    }

    /**
     * Returns the DAO's Int unchanged.
     */
    suspend fun deleteLikeVideo(id: String): Int {
        return likeVideoDao.deleteLikedVideos(id)
    }

    /**
     * Maps the DAO's row count to a flag: a count of 0 gives false, and a count of 3 gives true.
     * The result is LiveData, so it updates whenever the DAO's source emits.
     */
    fun getLikeVideoCountById(id: String): LiveData<Boolean> {
        return likeVideoDao.getLikeVideoCountById(id).map {
            it > 0
        }
    }

    suspend fun addToCollectionVideo(video: CollectionVideo) {
        collectionDao.insert(video)
    }

    fun getCollectionVideoCountById(id: String): LiveData<Boolean> {
        return collectionDao.getCollectionVideoCountById(id).map {
            it > 0
        }
    }

    suspend fun deleteCollectionVideo(id: String) {
        collectionDao.deleteCollectedVideos(id)
    }
    
    /**
     * Fetches pages of 24 rows, with an initial load of one page. The next page loads once the
     * reader is within 6 items of the end of what is loaded. With placeholders off, the list's
     * size equals the rows loaded so far.
     */
    fun getLikedVideos(): LiveData<PagedList<LikeVideo>> {
        return likeVideoDao.getLikedVideo().toLiveData(
            Config(pageSize = 24, prefetchDistance = 6, enablePlaceholders = false, initialLoadSizeHint = 24))
    }

    fun getLiked2DetailVideos(): LiveData<PagedList<VideoDetailBean>> {
        // Each row is mapped to a VideoDetailBean by position, so the argument order must match
        // the bean's constructor: id, play, download, click, width, height, video, view_video,
        // img, desc, atime, category, name.
        return likeVideoDao.getLikedVideo().map {
            VideoDetailBean(it.id,it.play,it.download,it.click,it.width,it.height,it.video,it.view_video,
                it.img,it.desc,it.atime,it.category,it.name)
        }.toLiveData(
            Config(pageSize = 24, prefetchDistance = 6, enablePlaceholders = false, initialLoadSizeHint = 24))
    }

    fun getCollectedVideos(): LiveData<PagedList<CollectionVideo>> {
        return collectionDao.getCollectedVideo().toLiveData(
            Config(pageSize = 24, prefetchDistance = 6, enablePlaceholders = false, initialLoadSizeHint = 24))
    }

    fun getCollected2DetailVideos(): LiveData<PagedList<VideoDetailBean>> {
        // Uses the same positional mapping and paging settings as getLiked2DetailVideos, but reads
        // collected rows.
        return collectionDao.getCollectedVideo().map {
            VideoDetailBean(it.id,it.play,it.download,it.click,it.width,it.height,it.video,it.view_video,
                it.img,it.desc,it.atime,it.category,it.name)
        }.toLiveData(
            Config(pageSize = 24, prefetchDistance = 6, enablePlaceholders = false, initialLoadSizeHint = 24))
    }

    suspend fun deleteAllCollectedVideo() {
        // Switches to Dispatchers.IO, not the injected dispatcher, so the delete runs there
        // whatever thread the caller is on.
        withContext(Dispatchers.IO) {
            collectionDao.deleteAllCollectedVideos()
        }
    }
}
