/*
 * Implementers receive the task object itself, so they can keep it after the start.
 */
package com.dornetec.resplash.util.download

import com.liulishuo.filedownloader.BaseDownloadTask

/** Told the FileDownloader task of a video download once it starts. */
interface DownloadVideoListener {
    fun onStart(task: BaseDownloadTask)
}
