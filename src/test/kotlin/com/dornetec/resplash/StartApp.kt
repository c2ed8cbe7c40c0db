/*
 * Reads its options from system properties, where a blank value counts as unset: start.activity,
 * start.tab (an id resource name), start.wait in ms and start.png as the output path. It writes
 * the screenshot twice to the same path, so the file left behind holds the second frame.
 */
package com.dornetec.resplash

import android.app.Activity
import android.os.Looper
import com.dornetec.resplash.server.ResplashServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command: runs the backend stand-in on 127.0.0.1, starts the manifest's launcher activity under
 * Robolectric, lets it load its first page, prints the texts on screen and writes a PNG of it. Not part of
 * `mvn test` (its name matches no surefire pattern); run it with:
 *   mvn -q test -Dtest=StartApp [-Dstart.activity=com.dornetec.resplash.ui.about.AboutActivity] [-Dstart.tab=main_bottom_video_button]
 *     [-Dstart.png=out.png] [-Dstart.wait=3000]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val server = ResplashServer.start()
        val app = RuntimeEnvironment.getApplication()
        // Providers start before the activity, so the library initializers such as WorkManager's
        // have run by the time the activity uses them.
        Screen.installProviders(app)
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no MAIN/LAUNCHER activity in AndroidManifest.xml")
        // An explicit start.activity still receives the launcher intent; only the class changes.
        val name = System.getProperty("start.activity")?.takeIf { it.isNotBlank() } ?: intent.component!!.className
        val activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity::class.java), intent).setup().get()
        System.getProperty("start.tab")?.takeIf { it.isNotBlank() }?.let { tab ->
            activity.findViewById<android.view.View>(activity.resources.getIdentifier(tab, "id", app.packageName)).performClick()
        }
        // start.wait must parse as a Long and defaults to 3000 ms; settle keeps the looper running
        // that long while the first page loads.
        Screen.settle(System.getProperty("start.wait", "3000").toLong())
        val root = activity.window.decorView
        Screen.layout(root)
        Screen.settle(500)
        val file = File(System.getProperty("start.png", "target/screenshots/start.png"))
        // the first frame starts the images' cross-fades; the paused looper's clock is moved past their end
        // (well before the donate appeal at 3 s) for the second
        Screen.png(root, file)
        // idleFor advances the paused looper's clock by 500 ms and runs whatever falls due,
        // without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val bitmap = Screen.png(root, file)
        println()
        println("=== ${activity.javaClass.name} (server ${server.url("/")})")
        Screen.texts(root).forEach { println("  $it") }
        // The colour count shows whether anything was drawn; a blank window gives very few.
        println("=== screenshot ${file.absolutePath} (${bitmap.width}x${bitmap.height}, ${Screen.distinctColors(bitmap)} colours)")
        ResplashServer.stop()
    }
}
