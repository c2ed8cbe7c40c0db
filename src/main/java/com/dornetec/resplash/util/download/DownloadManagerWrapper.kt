/*
 * Enqueues downloads with the system DownloadManager and remembers their ids. When the system's
 * completion broadcast arrives for one of those ids, it looks up the final status and local URI
 * and sends them on as a local broadcast. The receiver is registered once per instance, in the
 * constructor, on the application context.
 */
package com.dornetec.resplash.util.download

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.util.Collections

/**
 * Photo downloads through the system DownloadManager (the "system" downloader setting), saved in
 * the public Downloads folder. A finished download is reported like DownloadWorker's: a local
 * ACTION_DOWNLOAD_COMPLETE broadcast with DATA_ACTION, DOWNLOAD_STATUS and DATA_URI.
 */
class DownloadManagerWrapper(context: Context) {

    private val appContext = context.applicationContext
    private val downloadManager = appContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    /**
     * Synchronized so that adds from callers and removes from onReceive do not race. Only ids in
     * this set are reported, so completions of other downloads are ignored.
     */
    private val pendingIds: MutableSet<Long> = Collections.synchronizedSet(mutableSetOf())

    private val completeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            // remove returns true only the first time for an id. A repeated broadcast is therefore
            // reported once, and a missing extra (-1) or a cancelled id is dropped.
            if (pendingIds.remove(id)) reportComplete(id)
        }
    }

    init {
        // The receiver must be exported because the completion broadcast comes from the system's
        // download provider, which runs in another process.
        ContextCompat.registerReceiver(
            appContext, completeReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
            ContextCompat.RECEIVER_EXPORTED
        )
    }

    fun downloadPhoto(url: String, fileName: String): Long {
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(fileName)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        // The returned id is the one cancelDownload takes.
        return downloadManager.enqueue(request).also { pendingIds.add(it) }
    }

    fun cancelDownload(id: Long) {
        pendingIds.remove(id)
        // Removing the id from pendingIds first means no completion is reported for it.
        // DownloadManager.remove also deletes a partly or fully downloaded file.
        downloadManager.remove(id)
    }

    private fun reportComplete(id: Long) {
        // The status starts as failed, so a null cursor, a missing row or any unsuccessful status
        // is reported as STATUS_FAILED with a null URI.
        var status = STATUS_FAILED
        var uri: Uri? = null
        downloadManager.query(DownloadManager.Query().setFilterById(id))?.use { cursor ->
            if (cursor.moveToFirst() &&
                cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) ==
                DownloadManager.STATUS_SUCCESSFUL
            ) {
                status = STATUS_SUCCESSFUL
                // If the local URI column is null, uri stays null even though the status is
                // successful.
                uri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))
                    ?.let { Uri.parse(it) }
            }
        }
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(
            Intent(ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DATA_ACTION, DownloadAction.DOWNLOAD)
                .putExtra(DOWNLOAD_STATUS, status)
                .putExtra(DATA_URI, uri)
        )
    }
}
