/*
 * Counts the chosen categories and artists, draws one index across both, and fetches one page of
 * that source's newest photos through PhotoService. The usable photos are handed to the Muzei
 * provider in a single addArtwork call. enqueueWork decides VIP status when the work is enqueued
 * and passes it as input data, so a later change does not affect queued work.
 */
package com.dornetec.resplash.worker

import android.content.Context
import android.net.Uri
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.WorkManager
import com.dornetec.resplash.ResplashApplication
import com.dornetec.resplash.data.autowallpaper.AutoWallpaperArtistDao
import com.dornetec.resplash.data.autowallpaper.AutoWallpaperCategoryDao
import com.dornetec.resplash.data.photo.PhotoService
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.provider.ResplashMuzeiArtProvider
import com.dornetec.resplash.util.warn
import com.google.android.apps.muzei.api.provider.Artwork
import com.google.android.apps.muzei.api.provider.ProviderContract
import kotlinx.coroutines.runBlocking
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import retrofit2.Retrofit
import kotlin.random.Random

/**
 * Adds artworks to the Muzei art source: the photos of one auto-wallpaper source (a chosen category
 * or artist, picked at random; the newest photos when none is chosen). VIP photos (vip == 1) are left out
 * unless the user is VIP. Each artwork's token is the photo's download-tracking URL, reported when Muzei opens it.
 */
class MuzeiWorker(context: Context, params: WorkerParameters) : Worker(context, params), KoinComponent {

    private val categoryDao: AutoWallpaperCategoryDao by inject()
    private val artistDao: AutoWallpaperArtistDao by inject()
    private val photoService: PhotoService by inject()
    private val retrofit: Retrofit by inject()

    override fun doWork(): Result {
        val categories = categoryDao.getNumberOfAutoWallpaperCategory()
        val artists = artistDao.getNumberOfAutoWallpaperArtists()
        var cid: String? = null
        var artistId: String? = null
        if (categories + artists > 0) {
            // This is one uniform draw over both lists. With 3 categories and 2 artists, picks 0–2
            // select that category index and picks 3–4 select artist index pick − 3, so every
            // entry is equally likely.
            val pick = Random.nextInt(categories + artists)
            // If the DAO returns no artist id, both ids stay null and the unfiltered newest page
            // is loaded, as when nothing is chosen.
            if (pick < categories) cid = categoryDao.getRandomAutoWallpaperCategoryId(pick)
            else artistId = artistDao.getRandomAutoWallpaperArtistId(pick - categories)?.toString()
        }
        // runBlocking waits on the worker thread for the suspend call. Only page 1 of PAGE_SIZE
        // photos sorted "new" is requested, so each run adds at most 10 artworks.
        val photos = try {
            runBlocking { photoService.getPhotos(artistId, cid, null, "new", 1, PAGE_SIZE).photoList }
        } catch (e: Exception) {
            // Any failure, whether network or parsing, asks WorkManager to retry later with its
            // backoff, and nothing is added.
            warn("Error loading photos for Muzei", e)
            return Result.retry()
        }
        val vip = inputData.getBoolean(KEY_VIP, false)
        // Photos without a path are dropped because the path becomes the artwork's image URI. A
        // null photoList gives an empty list, which is still passed to addArtwork.
        val artworks = photos.orEmpty().filter { it.path != null && (it.vip != 1 || vip) }.map { photo ->
            Artwork().apply {
                // resolve keeps the base URL's path up to its last slash and appends this relative
                // path. For example, a base ending in /api/ gives
                // …/api/comic/photo/download?photo_id=5.
                token = retrofit.baseUrl().resolve("comic/photo/download?photo_id=${photo.id}").toString()
                title = photo.tag
                byline = photo.artist?.username
                persistentUri = Uri.parse(photo.path)
            }
        }
        ProviderContract.getProviderClient(applicationContext, ResplashMuzeiArtProvider::class.java)
            .addArtwork(artworks)
        return Result.success()
    }

    companion object {
        private const val PAGE_SIZE = 10
        private const val KEY_VIP = "vip"

        fun enqueueWork(context: Context, sharedPreferencesRepository: SharedPreferencesRepository) {
            // The user counts as VIP if either the live value or the stored flag says so; a null
            // LiveData value counts as not VIP.
            val vip = ResplashApplication.userVIPLiveData.value == true || sharedPreferencesRepository.vip
            WorkManager.getInstance(context).enqueue(
                OneTimeWorkRequest.Builder(MuzeiWorker::class.java).setInputData(Data.Builder().putBoolean(KEY_VIP, vip).build()).build()
            )
        }
    }
}
