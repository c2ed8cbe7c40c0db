/*
 * Runs on a WorkManager background thread. It saves the video with DownloadWorker.saveUrl into the
 * file that videoFile names and has the media scanner index it. It then posts the user-facing
 * outcome to the main thread and sends the result broadcast at once. enqueueDownload packs every
 * argument into input data under the keys that doWork reads back, and a failed save ends the work
 * as failure, with no retry.
 */
package com.dornetec.resplash.worker

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.service.VideoWallpaper
import com.dornetec.resplash.util.download.ACTION_VIDEO_DOWNLOAD_COMPLETE
import com.dornetec.resplash.util.download.DATA_ACTION
import com.dornetec.resplash.util.download.DATA_URI
import com.dornetec.resplash.util.download.DOWNLOAD_STATUS
import com.dornetec.resplash.util.download.DownloadAction
import com.dornetec.resplash.util.download.STATUS_FAILED
import com.dornetec.resplash.util.download.STATUS_SUCCESSFUL
import com.dornetec.resplash.util.toast
import com.dornetec.resplash.util.videoFile
import java.util.UUID
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Downloads a video into the public Downloads folder. When it is for the wallpaper, the saved
 * video is then set as the live wallpaper (VideoWallpaper), muted or not; otherwise the user is
 * told it is done. Reports through a local ACTION_VIDEO_DOWNLOAD_COMPLETE broadcast.
 */
class DownloadVideoWorker(context: Context, params: WorkerParameters) : Worker(context, params), KoinComponent {

    private val sharedPreferencesRepository: SharedPreferencesRepository by inject()

    override fun doWork(): Result {
        // Both !! reads throw NullPointerException if the key is absent; enqueueDownload always
        // sets them.
        val file = videoFile(inputData.getString(KEY_FILENAME)!!)
        val saved = DownloadWorker.saveUrl(inputData.getString(KEY_URL)!!, file)
        val isSetWallpaper = inputData.getBoolean(KEY_SET_WALLPAPER, false)
        val uri = Uri.fromFile(file)
        // Scanning adds the file to the media store so that galleries see it; with a null
        // callback, the worker does not wait for the scan.
        if (saved) MediaScannerConnection.scanFile(applicationContext, arrayOf(file.path), null, null)
        // The toast, the wallpaper call and the counter updates are posted to the main looper and
        // not awaited, so the broadcast and the work's result can come before they run.
        Handler(Looper.getMainLooper()).post {
            when {
                !saved -> applicationContext.toast("下载失败!")
                isSetWallpaper -> {
                    VideoWallpaper().setToWallPaper(applicationContext, uri, inputData.getBoolean(KEY_MUTE, false))
                    // A wallpaper set counts toward wallpaperPhotoCount and a plain download
                    // toward downloadPhotoCount; a failure counts toward neither.
                    sharedPreferencesRepository.wallpaperPhotoCount++
                }
                else -> {
                    applicationContext.toast("下载完成")
                    sharedPreferencesRepository.downloadPhotoCount++
                }
            }
        }
        // The action name is turned back into the enum, and a missing or unknown name throws,
        // whereas DownloadWorker defaults to DOWNLOAD. DATA_URI is null on failure, so receivers
        // must check DOWNLOAD_STATUS first.
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(
            Intent(ACTION_VIDEO_DOWNLOAD_COMPLETE)
                .putExtra(DATA_ACTION, DownloadAction.valueOf(inputData.getString(KEY_ACTION)!!))
                .putExtra(DOWNLOAD_STATUS, if (saved) STATUS_SUCCESSFUL else STATUS_FAILED)
                .putExtra(DATA_URI, if (saved) uri else null)
        )
        return if (saved) Result.success() else Result.failure()
    }

    companion object {
        private const val KEY_ACTION = "action"
        private const val KEY_URL = "url"
        private const val KEY_FILENAME = "filename"
        private const val KEY_VIDEO_ID = "video_id"
        private const val KEY_SET_WALLPAPER = "set_wallpaper"
        private const val KEY_MUTE = "mute"

        /**
         * Returns the WorkRequest id, which can be used to observe or cancel the work with
         * WorkManager. A null id stores null under the video-id key.
         */
        fun enqueueDownload(
            context: Context,
            downloadAction: DownloadAction,
            url: String,
            filename: String,
            id: String?,
            isSetWallpaper: Boolean,
            isMute: Boolean
        ): UUID {
            // No constraints are set, so WorkManager may run the work as soon as it is enqueued.
            val request = OneTimeWorkRequest.Builder(DownloadVideoWorker::class.java)
                .setInputData(
                    Data.Builder()
                        .putString(KEY_ACTION, downloadAction.name)
                        .putString(KEY_URL, url)
                        .putString(KEY_FILENAME, filename)
                        .putString(KEY_VIDEO_ID, id)
                        .putBoolean(KEY_SET_WALLPAPER, isSetWallpaper)
                        .putBoolean(KEY_MUTE, isMute)
                        .build()
                )
                .build()
            WorkManager.getInstance(context).enqueue(request)
            return request.id
        }
    }
}
