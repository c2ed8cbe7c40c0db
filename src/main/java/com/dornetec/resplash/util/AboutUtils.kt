/*
 * Helpers for the About screen: opening the app's store listing and showing a contact dialog.
 */
package com.dornetec.resplash.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.dornetec.resplash.R

fun goToAppMarket(context: Context) {
    // NEW_TASK lets a non-activity context start the store; if no app handles market links, the
    // user gets a toast instead of a crash.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        context.toast(R.string.no_app_market)
    }
}

/**
 * The dialog only informs; OK just closes it.
 */
fun showContactDialog(activity: Activity) {
    AlertDialog.Builder(activity)
        .setTitle(R.string.contact_title)
        .setMessage(R.string.contact_content)
        .setPositiveButton(android.R.string.ok, null)
        .show()
}
