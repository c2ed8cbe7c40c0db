/*
 * Small extension helpers used across the UI: logging under a tag taken from the class, toasts
 * that tolerate a null context, toolbar setup, view sizing and margins, grid setup for lists,
 * network checks through ConnectivityManager, window-inset handling and local broadcast receivers.
 * Each works on its receiver alone and keeps no state between calls, apart from the listeners and
 * receivers it registers on the view or with LocalBroadcastManager.
 */
package com.dornetec.resplash.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dornetec.resplash.ui.widget.recyclerview.SpacingItemDecoration
import com.google.android.material.snackbar.Snackbar

/* Logging: Any.error / Any.warn log under the receiver's class name (they win over Kotlin's error() wherever a
   receiver is in scope). */

private val Any.logTag: String
    get() = (javaClass.simpleName.ifEmpty { "Resplash" }).take(23)

/**
 * message.toString() turns a null message into the text "null". simpleName is empty for anonymous
 * classes, so the tag falls back to Resplash, and it is cut to 23 characters, the tag length older
 * Android versions accept.
 */
fun Any.error(message: Any?, throwable: Throwable? = null) {
    Log.e(logTag, message.toString(), throwable)
}

fun Any.warn(message: Any?, throwable: Throwable? = null) {
    Log.w(logTag, message.toString(), throwable)
}

/* Toasts; a null context (a detached fragment's activity) shows nothing. */

fun Context?.toast(message: CharSequence?, duration: Int = Toast.LENGTH_SHORT) {
    // A null receiver returns before Toast is called.
    this ?: return
    Toast.makeText(this, message, duration).show()
}

fun Context?.toast(@StringRes message: Int, duration: Int = Toast.LENGTH_SHORT) {
    this ?: return
    Toast.makeText(this, message, duration).show()
}

/** Makes the layout's toolbar [toolbarId] the action bar and configures it with [action]. */
fun AppCompatActivity.setupActionBar(@IdRes toolbarId: Int, action: ActionBar.() -> Unit) {
    setSupportActionBar(findViewById<Toolbar>(toolbarId))
    // action runs only when an action bar exists after setSupportActionBar.
    supportActionBar?.run(action)
}

/**
 * Uses the system density and truncates the result: 16 at density 2.75 is 44 pixels.
 */
fun Int.getDpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

/** Gives the view the aspect ratio width:height (nothing when a size is unknown). */
fun ImageView.setAspectRatio(width: Int?, height: Int?) {
    // A size that is null, zero or negative leaves the view unchanged.
    if (width == null || height == null || width <= 0 || height <= 0) return
    val params = layoutParams
    if (params is ConstraintLayout.LayoutParams) {
        // For example, 1080 and 1920 give "1080:1920", and ConstraintLayout then derives the free
        // dimension.
        params.dimensionRatio = "$width:$height"
        layoutParams = params
    } else {
        // Otherwise the height is computed from the view's measured width: a view 540 wide showing
        // a 1080x1920 source gets 540 * 1920 / 1080 = 960.
        val apply = {
            if (this.width > 0) {
                layoutParams = layoutParams.apply { this.height = this@setAspectRatio.width * height / width }
            }
        }
        // Before layout the width is 0, so the work is posted to run after layout; if the width is
        // still 0 then, nothing changes.
        if (this.width > 0) apply() else post(apply)
    }
}

/** Shows [text], or hides the view when there is none. */
fun TextView.setTextAndVisibility(text: String?) {
    // Blank text (spaces only) also hides the view, and the old text is left in place.
    if (text.isNullOrBlank()) {
        visibility = View.GONE
    } else {
        this.text = text
        visibility = View.VISIBLE
    }
}

/**
 * A grid of [spanCount] columns (the grid already set is kept, with its span lookup) with [spacing] pixels between
 * items. [layout] is the layout setting: "default" keeps the columns, any other value gives at most 2 (as
 * WallPhotoAdapter sizes its tiles). [orientation] (the screen's) is what the callers know of the screen.
 */
@Suppress("UNUSED_PARAMETER")
fun RecyclerView.setupLayoutManager(orientation: Int, layout: String?, spacing: Int, spanCount: Int) {
    // An existing GridLayoutManager is reused so its span size lookup survives; otherwise a new
    // one is created and set.
    val grid = layoutManager as? GridLayoutManager ?: GridLayoutManager(context, spanCount).also { layoutManager = it }
    // For example, spanCount 3 gives 2 columns with layout "list" and 3 with "default".
    grid.spanCount = if (layout == "default") spanCount else minOf(spanCount, 2)
    addItemDecoration(SpacingItemDecoration(spacing))
}

/** A snackbar with [message]; [action] is the id of the view it shows above. */
fun View.showSnackBar(@StringRes message: Int, @IdRes action: Int? = null) {
    Snackbar.make(this, message, Snackbar.LENGTH_LONG).apply {
        // setAnchorView with an id looks that view up and places the snackbar above it.
        action?.let { setAnchorView(it) }
    }.show()
}

private fun Context.activeCapabilities(): NetworkCapabilities? {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // Null when there is no active network, which the checks below read as false.
    return manager.getNetworkCapabilities(manager.activeNetwork)
}

/**
 * Requires only the INTERNET capability, not a validated connection.
 */
fun isNetwork(context: Context): Boolean =
    context.activeCapabilities()?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

val Context.isNetwork: Boolean
    /**
     * Renamed on the JVM because the getter would otherwise compile to the same static
     * isNetwork(Context) signature as the function above.
     */
    @JvmName("isNetworkConnected")
    get() = isNetwork(this)

/**
 * True on a Wi-Fi transport whether or not it reaches the internet.
 */
fun isWifiNetwork(context: Context): Boolean =
    context.activeCapabilities()?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true

/** Calls [f] with each window insets and the view's padding as it was first. */
fun View.doOnApplyWindowInsets(f: (View, WindowInsets, Rect) -> Unit) {
    // Padding is captured once, before any insets arrive, so callers add insets to the original
    // values rather than to padding already grown by an earlier pass.
    val initialPadding = Rect(paddingLeft, paddingTop, paddingRight, paddingBottom)
    setOnApplyWindowInsetsListener { view, insets ->
        f(view, insets, initialPadding)
        // Insets are returned unconsumed, so child views still receive them.
        insets
    }
    if (isAttachedToWindow) {
        // Insets are only dispatched to attached views, so a detached view asks again once it is
        // attached, and the listener removes itself after that first time.
        requestApplyInsets()
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                v.requestApplyInsets()
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
    }
}

/** Sets the given margins (pixels), keeping the others. */
fun View.margin(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    // A view whose layout params carry no margins is left untouched.
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    left?.let { params.leftMargin = it }
    top?.let { params.topMargin = it }
    right?.let { params.rightMargin = it }
    bottom?.let { params.bottomMargin = it }
    // Reassigning layoutParams makes the view request a new layout with the changed margins.
    layoutParams = params
}

/** Registers [onIntent] for local broadcasts matching [filter]; unregister it with LocalBroadcastManager. */
fun Context.registerReceiver(filter: IntentFilter, onIntent: (intent: Intent?) -> Unit): BroadcastReceiver {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            onIntent(intent)
        }
    }
    // LocalBroadcastManager only delivers broadcasts sent through it within this process; the
    // returned receiver is needed to unregister.
    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)
    return receiver
}
