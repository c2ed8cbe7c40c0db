/*
 * Works on the views of a Robolectric-built activity, all on the test thread's main looper.
 * StartApp calls them in order: installProviders before an activity is built, then settle and
 * layout, then png and texts to read what ended up on screen.
 */
package com.dornetec.resplash

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Screen helpers for Robolectric tests: settle, lay out, read visible texts, save a PNG. */
object Screen {
    /**
     * Robolectric creates no ContentProvider of the manifest by itself (a device does, before
     * Application.onCreate): start them, so androidx.startup's InitializationProvider runs the
     * initializers of the merged library manifests (WorkManager, ProcessLifecycleOwner, EmojiCompat).
     */
    fun installProviders(app: android.app.Application) {
        val info = app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PROVIDERS)
        for (p in info.providers.orEmpty()) {
            // Class.forName throws if a provider named in the manifest is not on the test
            // classpath; the cast is unchecked because the name is only a string.
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(p.name) as Class<android.content.ContentProvider>
            // setupContentProvider creates the provider and runs its onCreate under the manifest's
            // authority.
            org.robolectric.Robolectric.setupContentProvider(cls, p.authority)
        }
    }

    /** Runs the main looper for [ms], letting background work (Room, coroutines) post back. */
    fun settle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        // Unlike awaitMain, this always runs the whole interval: it idles, then sleeps 10 ms, at
        // least once, until ms have passed.
        do { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } while (System.currentTimeMillis() < end)
    }

    /** Lays [root] out at the display size if nothing has laid it out yet. */
    fun layout(root: View) {
        val dm = root.resources.displayMetrics
        // The view is measured again only when its size differs from the display's or a layout was
        // requested, as with a fresh 0x0 decor view. EXACTLY specs make the root fill the display.
        if (root.width != dm.widthPixels || root.height != dm.heightPixels || root.isLayoutRequested) {
            root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, dm.widthPixels, dm.heightPixels)
        }
    }

    /** Texts of the visible TextViews (buttons, tabs, list rows...) in drawing order. */
    fun texts(root: View): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            // A view with no area inside its parents' clip is skipped together with its whole
            // subtree, just like an invisible or gone view.
            if (v.visibility != View.VISIBLE || !v.getGlobalVisibleRect(Rect())) return
            // Non-text leaves such as image views are listed by their content description in
            // brackets. A blank TextView adds nothing, and ViewGroups are walked but never listed
            // themselves.
            if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
            else if (v !is TextView && v !is ViewGroup && !v.contentDescription.isNullOrBlank()) out += "[${v.contentDescription}]"
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** Draws [root] into a bitmap (needs @GraphicsMode(NATIVE)) and writes it as PNG. */
    fun png(root: View, file: File): Bitmap {
        // A width or height of 0 makes createBitmap throw, so layout must run first; ARGB_8888
        // keeps full colour for distinctColors.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // absoluteFile gives a relative name such as start.png a parent directory to create.
        file.absoluteFile.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return bitmap
    }

    /**
     * Counts the different ARGB values across all pixels; a uniformly filled view gives 1.
     */
    fun distinctColors(bitmap: Bitmap): Int {
        val px = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(px, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return px.toSet().size
    }
}
