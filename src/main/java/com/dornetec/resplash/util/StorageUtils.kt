/*
 * Decides where downloaded photos and videos live on shared storage and looks for them there by
 * file name. The downloader setting picks the photo folder, so existence checks and URIs only find
 * a file saved by the same downloader. Write permission is treated as granted from Android 11 on.
 */
package com.dornetec.resplash.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dornetec.resplash.util.download.DOWNLOADER_SYSTEM
import java.io.File

/**
 * Where a photo is saved: the system downloader puts it in the public Downloads folder,
 * DownloadWorker in the public Pictures/Resplash folder.
 */
fun photoDirectory(downloader: String?): File =
    if (downloader == DOWNLOADER_SYSTEM) {
        // DOWNLOADER_SYSTEM saves into the public Downloads folder; any other value, null
        // included, uses Pictures/Resplash.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
    } else {
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Resplash")
    }

/** Videos are saved in the public Downloads folder. */
fun videoFile(fileName: String): File =
    File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName)

/**
 * Looks only in the folder of the given downloader.
 */
fun Context.fileExists(fileName: String, downloader: String?): Boolean =
    File(photoDirectory(downloader), fileName).exists()

fun Context.getUriForPhoto(fileName: String, downloader: String?): Uri? =
    File(photoDirectory(downloader), fileName).takeIf { it.exists() }?.let { Uri.fromFile(it) }

/**
 * Null when the video file is missing.
 */
fun Context.getUriOrNotExistForVideo(fileName: String): Uri? =
    videoFile(fileName).takeIf { it.exists() }?.let { Uri.fromFile(it) }

/**
 * From Android 11 an app writes its own pictures and videos to the shared folders without any
 * permission; before that it needs WRITE_EXTERNAL_STORAGE.
 */
fun Context.hasWritePermission(): Boolean =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ||
        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
        PackageManager.PERMISSION_GRANTED

/**
 * The answer arrives in the activity's onRequestPermissionsResult with the same requestCode.
 */
fun Activity.requestPermission(permissions: Array<String>, requestCode: Int) {
    ActivityCompat.requestPermissions(this, permissions, requestCode)
}
