/*
 * Builds the VIP, donation, permission and file-exists dialogs. Each one takes the actions for its
 * buttons as lambdas, and adDialogCancel and donateDialogCancel build the usual decline actions to
 * pass in. The isFinishing checks keep a dialog from opening over an activity that is closing; the
 * dialogs without such a check leave that to the caller.
 */
package com.dornetec.resplash.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.dornetec.resplash.R
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.ui.donation.DonationActivity

/** Offers a vip item for an ad: [watchAd] on "watch the ad", [cancel] on "become VIP". */
fun showAdOrDonateDialog(context: Context, activity: Activity, watchAd: () -> Unit, cancel: () -> Unit) {
    if (activity.isFinishing) return
    // Only the buttons call back: closing the dialog with Back or an outside tap runs neither
    // watchAd nor cancel.
    AlertDialog.Builder(context)
        .setTitle(R.string.vip_dialog_title)
        .setMessage(R.string.ad_or_donate_message)
        .setPositiveButton(R.string.watch_ad) { _, _ -> watchAd() }
        .setNegativeButton(R.string.become_vip) { _, _ -> cancel() }
        .show()
}

/** Declining the ad opens the donation (VIP) screen. */
fun adDialogCancel(activity: Activity): () -> Unit = { startDonation(activity) }

/** Asks for a donation: "donate" opens the donation screen and then calls [donateIt]. */
fun showDonateDialog(context: Context, donateIt: () -> Unit, cancel: () -> Unit) {
    // cancel runs on "not now" and also when the dialog is cancelled by Back or an outside tap; a
    // button press dismisses without cancelling, so cancel runs only once.
    AlertDialog.Builder(context)
        .setTitle(R.string.vip_dialog_title)
        .setMessage(R.string.donate_message)
        .setPositiveButton(R.string.donate_now) { _, _ ->
            startDonation(context)
            // donateIt runs right after the donation screen is asked to start, not after the user
            // has donated.
            donateIt()
        }
        .setNegativeButton(R.string.not_now) { _, _ -> cancel() }
        .setOnCancelListener { cancel() }
        .show()
}

/** Declining the donation only says what the item needs. */
fun donateDialogCancel(activity: Activity): () -> Unit = { activity.toast(R.string.vip_only_hint) }

/** The donation appeal shown once after start; only its buttons close it. */
fun Activity.showDonateDialogNotCancel(cancel: () -> Unit, donate: () -> Unit) {
    if (isFinishing) return
    // setCancelable(false) blocks Back and outside taps, so the user must choose one of the two
    // buttons.
    AlertDialog.Builder(this)
        .setTitle(R.string.donate_dialog_title)
        .setMessage(R.string.donate_dialog_message)
        .setCancelable(false)
        .setPositiveButton(R.string.donate_now) { _, _ -> donate() }
        .setNegativeButton(R.string.not_now) { _, _ -> cancel() }
        .show()
}

/** Explains the storage permission that the caller requests next; nothing when none is needed. */
fun showRequestPermissionDialog(activity: BaseActivity) {
    // Nothing is shown when the permission is already held, which hasWritePermission always
    // reports on Android 11 and later.
    if (activity.hasWritePermission() || activity.isFinishing) return
    AlertDialog.Builder(activity)
        .setTitle(R.string.permission_dialog_title)
        .setMessage(R.string.permission_dialog_message)
        .setPositiveButton(R.string.guide_got_it, null)
        .show()
}

/** The file is already saved: [onDownload] runs only if the user asks to download it again. */
fun Context.showFileExistsDialog(onDownload: () -> Unit) {
    // Closing the dialog any other way runs nothing, so onDownload runs only from the
    // download-again button.
    AlertDialog.Builder(this)
        .setMessage(R.string.file_exists_message)
        .setPositiveButton(R.string.download_again) { _, _ -> onDownload() }
        .setNegativeButton(R.string.file_exists_cancel, null)
        .show()
}

private fun startDonation(context: Context) {
    // An explicit intent to DonationActivity, with no extras.
    context.startActivity(Intent(context, DonationActivity::class.java))
}
