/*
 * Downloads a video's file and tracks its progress, with a shared helper for the target directory.
 * startDownloadVideo first looks for an existing "<id>.mp4": if one opens in a MediaPlayer, it
 * sets it as wallpaper or reports it as already downloaded; otherwise it hands the job to
 * DownloadVideoWorker. realStartDownloadVideo instead drives FileDownloader directly, showing
 * progress on a DonutProgress and updating download or wallpaper counters in
 * SharedPreferencesRepository. Its tap listener shares the task captured in started(), so taps can
 * pause and resume the download.
 */
package com.dornetec.resplash.util.download

import android.Manifest
import android.app.Activity
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.View
import com.dornetec.resplash.ResplashApplication
import com.dornetec.resplash.data.video.VideoDetailBean
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.service.VideoWallpaper
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.ui.widget.DonutProgress
import com.dornetec.resplash.util.getUriOrNotExistForVideo
import com.dornetec.resplash.util.hasWritePermission
import com.dornetec.resplash.util.requestPermission
import com.dornetec.resplash.util.toast
import com.dornetec.resplash.util.error
import com.dornetec.resplash.util.TTADUtils
import com.dornetec.resplash.worker.DownloadVideoWorker
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.model.FileDownloadStatus

const val DOWNLOAD_STATUS = "com.dornetec.resplash.DOWNLOAD_STATUS"
const val STATUS_SUCCESSFUL = 1
const val STATUS_FAILED = 2
const val STATUS_CANCELLED = 3

const val ACTION_DOWNLOAD_COMPLETE = "com.dornetec.resplash.ACTION_DOWNLOAD_COMPLETE"
const val ACTION_VIDEO_DOWNLOAD_COMPLETE = "com.dornetec.resplash.ACTION_VIDEO_DOWNLOAD_COMPLETE"

const val DOWNLOADER_DEFAULT = "default"
const val DOWNLOADER_SYSTEM = "system"

const val DATA_URI = "com.dornetec.resplash.DATA_URI"
const val DATA_ACTION = "com.dornetec.resplash.DATA_ACTION"

/**
 * On Q and later this returns only the directory name constant, not an absolute path. Below Q it
 * returns the full public Downloads path. If external storage is not mounted, it falls back to
 * "downloads/videos" under the app's files directory, which needs ResplashApplication.instance to
 * be set or the !! throws.
 */
fun getDownloadDirectory(): String {
    val ext = Environment.getExternalStorageState()
    return if (ext == Environment.MEDIA_MOUNTED) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Environment.DIRECTORY_DOWNLOADS
        } else {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .toString()
        }
    } else {
        val path = ResplashApplication.instance!!.filesDir.path
        "$path/downloads/videos"
    }
}

private fun realStartDownloadVideo(
    videoDetailBean: VideoDetailBean,
    activity: Activity,
    progressBar: DonutProgress,
    isSetWallpaper: Boolean,
    isMute: Boolean,
    sharedPreferencesRepository: SharedPreferencesRepository,
    downloadVideoListener: DownloadVideoListener?,
) {
    // Set in started() and read by the tap listener below, so a tap before the task has started
    // finds null and does nothing.
    var downloadTask: BaseDownloadTask? = null
    if (activity.hasWritePermission()) {
        // For id 42 this yields "<directory>/42.mp4", the same name startDownloadVideo looks for.
        val fileName = "${getDownloadDirectory()}/${videoDetailBean.id}.mp4"
        FileDownloader.getImpl().create(videoDetailBean.video)
            .setPath(fileName)
            .setListener(object : FileDownloadListener() {
                override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    downloadVideoListener?.onStart(task)
                }

                override fun started(task: BaseDownloadTask) {
                    super.started(task)
                    progressBar.visibility = View.VISIBLE
                    downloadVideoListener?.onStart(task)
                    downloadTask = task
                }

                override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    error("progress: $soFarBytes")
                    // Converts to float first so the division is not integer division: 512 of 2048
                    // bytes gives 0.25 * 100 = 25.
                    progressBar.progress = (soFarBytes.toFloat() / totalBytes * 100).toInt()
                }

                override fun error(task: BaseDownloadTask, e: Throwable?) {
                    // Hiding is posted on the view with a 100 ms delay rather than done at once.
                    progressBar.postDelayed({
                        progressBar.visibility = View.GONE
                    }, 100)
                    activity.toast("下载失败!")
                    error("下载失败: ${e?.run {
                        printStackTrace()
                    }}")
                }

                override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    activity.toast("下载已暂停")
                }


                override fun completed(task: BaseDownloadTask) {
                    progressBar.postDelayed({
                        progressBar.visibility = View.GONE
                    }, 100)
                    // A wallpaper download only bumps the wallpaper counter and shows no toast. A
                    // plain download shows the completion toast and bumps the download counter.
                    if (isSetWallpaper) {
                        sharedPreferencesRepository.wallpaperPhotoCount++
                    } else {
                        activity.toast("下载完成")
                        sharedPreferencesRepository.downloadPhotoCount++
                    }

                }

                override fun warn(task: BaseDownloadTask) {

                }
            }).start()
        // Each call replaces this listener. Resuming calls the whole function again, which creates
        // a new task for the same path with a fresh listener.
        progressBar.setOnClickListener {
            // Status -2 means the task is paused: restart it, otherwise pause it
            if (downloadTask?.status == FileDownloadStatus.paused) {
                realStartDownloadVideo(
                    videoDetailBean, activity, progressBar, isSetWallpaper, isMute,
                    sharedPreferencesRepository, downloadVideoListener
                )
            } else {
                downloadTask?.pause()
            }
        }
    } else {
        // Without permission no download starts; the request uses code 0, and the download has to
        // be triggered again after the permission is granted.
        activity.requestPermission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
    }

}

fun startDownloadVideo(
    videoDetailBean: VideoDetailBean,
    activity: BaseActivity,
    progressBar: DonutProgress,
    isSetWallpaper: Boolean,
    isMute: Boolean,
    sharedPreferencesRepository: SharedPreferencesRepository,
    downloadVideoListener: DownloadVideoListener?,
) {
    // A non-null uri means a file named "<id>.mp4" was found.
    val uri: Uri? = activity.getUriOrNotExistForVideo("${videoDetailBean.id}.mp4")
    if (uri != null) {
        try {
            // Opening the uri as a data source checks that the found file is readable. The player
            // is released in finally whether or not that succeeds.
            val mediaPlayer = MediaPlayer()
            try {
                mediaPlayer.setDataSource(activity, uri)
            } finally {
                mediaPlayer.release()
            }
            if (isSetWallpaper) {
                VideoWallpaper().setToWallPaper(activity, uri, isMute)
            } else {
                activity.toast("已下载过该视频！")
            }
        } catch (e: Exception) {
            DownloadVideoWorker.enqueueDownload(
                activity,
                DownloadAction.DOWNLOAD,
                videoDetailBean.video!!,
                "${videoDetailBean.id}.mp4",
                videoDetailBean.id,
                isSetWallpaper,
                isMute
            )
        }
    } else {
        // When no file exists, a wallpaper request downloads at once. A plain download is enqueued
        // only from the callback of TTADUtils.showDownloadADOrDonateDialog, which receives the
        // video's vip flag.
        if (isSetWallpaper) {
            DownloadVideoWorker.enqueueDownload(
                activity,
                DownloadAction.DOWNLOAD,
                videoDetailBean.video!!,
                "${videoDetailBean.id}.mp4",
                videoDetailBean.id,
                isSetWallpaper,
                isMute
            )
        } else {
            TTADUtils.showDownloadADOrDonateDialog(activity, videoDetailBean.vip, "download") {
                DownloadVideoWorker.enqueueDownload(
                    activity,
                    DownloadAction.DOWNLOAD,
                    videoDetailBean.video!!,
                    "${videoDetailBean.id}.mp4",
                    videoDetailBean.id,
                    isSetWallpaper,
                    isMute
                )
            }
        }
    }
}
