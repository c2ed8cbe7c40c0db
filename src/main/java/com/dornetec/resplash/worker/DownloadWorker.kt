/*
 * enqueueDownload stores the action, URL, file name and photo id as input data. doWork reads them,
 * saves the photo through saveUrl into photoDirectory(DOWNLOADER_DEFAULT), asks the media scanner
 * to index it and broadcasts the outcome. saveUrl is also called by DownloadVideoWorker, and every
 * call shares the one OkHttpClient in the companion.
 */
package com.dornetec.resplash.worker

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.dornetec.resplash.util.download.ACTION_DOWNLOAD_COMPLETE
import com.dornetec.resplash.util.download.DATA_ACTION
import com.dornetec.resplash.util.download.DATA_URI
import com.dornetec.resplash.util.download.DOWNLOADER_DEFAULT
import com.dornetec.resplash.util.download.DOWNLOAD_STATUS
import com.dornetec.resplash.util.download.DownloadAction
import com.dornetec.resplash.util.download.STATUS_FAILED
import com.dornetec.resplash.util.download.STATUS_SUCCESSFUL
import com.dornetec.resplash.util.error
import com.dornetec.resplash.util.photoDirectory
import java.io.File
import java.io.IOException
import java.util.UUID
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads a photo into the public Pictures/Resplash folder under the given file name, then
 * reports through a local ACTION_DOWNLOAD_COMPLETE broadcast: DATA_ACTION, DOWNLOAD_STATUS (1 done,
 * 2 failed) and, when done, DATA_URI of the saved file (a WALLPAPER download is set from it).
 */
class DownloadWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        // A missing action name falls back to DOWNLOAD, but a name outside the enum still throws
        // from valueOf.
        val action = DownloadAction.valueOf(inputData.getString(KEY_ACTION) ?: DownloadAction.DOWNLOAD.name)
        // The file-name and URL reads use !!, so they throw if enqueueDownload was bypassed and
        // the keys are absent.
        val file = File(photoDirectory(DOWNLOADER_DEFAULT), inputData.getString(KEY_FILENAME)!!)
        val saved = saveUrl(inputData.getString(KEY_URL)!!, file)
        if (saved) MediaScannerConnection.scanFile(applicationContext, arrayOf(file.path), null, null)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(
            Intent(ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DATA_ACTION, action)
                .putExtra(DOWNLOAD_STATUS, if (saved) STATUS_SUCCESSFUL else STATUS_FAILED)
                .putExtra(DATA_URI, if (saved) Uri.fromFile(file) else null)
        )
        return if (saved) Result.success() else Result.failure()
    }

    companion object {
        private const val KEY_ACTION = "action"
        private const val KEY_URL = "url"
        private const val KEY_FILENAME = "filename"
        private const val KEY_PHOTO_ID = "photo_id"

        /**
         * One client serves every saveUrl call in the process and shares its connection pool; the
         * blocking execute below is acceptable because a Worker runs off the main thread.
         */
        private val client = OkHttpClient()

        /**
         * Saves what [url] answers into [file]; false when the request fails or answers an error.
         * The bytes go to a ".part" file first, so an unfinished download never looks saved.
         */
        fun saveUrl(url: String, file: File): Boolean {
            val part = File(file.path + ".part")
            return try {
                // execute is synchronous. use closes the response on every path, including the
                // early return of false for a non-2xx status, where nothing is written.
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) return false
                    // mkdirs creates the folder on the first download and its result is not
                    // checked; a missing folder surfaces as an IOException when the .part stream
                    // opens.
                    file.parentFile?.mkdirs()
                    // copyTo streams in 8 KiB chunks, so the whole file is never held in memory.
                    part.outputStream().use { response.body!!.byteStream().copyTo(it) }
                    // The old file is deleted first because File.renameTo may fail when the target
                    // exists. The rename's result is what saveUrl returns, so a failed rename
                    // reports false.
                    file.delete()
                    part.renameTo(file)
                }
            } catch (e: IOException) {
                error("download failed: $url", e)
                part.delete()
                false
            }
        }

        fun enqueueDownload(
            context: Context,
            downloadAction: DownloadAction,
            url: String,
            filename: String,
            photoId: String
        ): UUID {
            val request = OneTimeWorkRequest.Builder(DownloadWorker::class.java)
                .setInputData(
                    Data.Builder()
                        .putString(KEY_ACTION, downloadAction.name)
                        .putString(KEY_URL, url)
                        .putString(KEY_FILENAME, filename)
                        .putString(KEY_PHOTO_ID, photoId)
                        .build()
                )
                .build()
            // Returns the request id, which can be used to observe or cancel the work.
            WorkManager.getInstance(context).enqueue(request)
            return request.id
        }
    }
}
