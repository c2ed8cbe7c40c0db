/*
 * Shows the one-time guide dialogs for the photo and video detail pagers through one shared
 * builder; the two differ only in the message.
 */
package com.dornetec.resplash.util

import android.app.Activity
import com.dornetec.resplash.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The first-time guide of the photo detail pager; onDismiss runs when it closes.
 */
fun showPhotoDetailDialog(activity: Activity, onDismiss: () -> Unit) {
    showGuideDialog(activity, R.string.photo_detail_guide, onDismiss)
}

/**
 * The first-time guide of the full-screen video pager; onDismiss runs when it closes.
 */
fun showVideoDetailDialog(activity: Activity, onDismiss: () -> Unit) {
    showGuideDialog(activity, R.string.video_detail_guide, onDismiss)
}

private fun showGuideDialog(activity: Activity, message: Int, onDismiss: () -> Unit) {
    // The dismiss listener fires whenever the dialog closes, whether by OK, Back or an outside
    // tap, so onDismiss runs once per showing.
    MaterialAlertDialogBuilder(activity)
        .setTitle(R.string.guide_title)
        .setMessage(message)
        .setPositiveButton(R.string.guide_ok, null)
        .setOnDismissListener { onDismiss() }
        .show()
}
