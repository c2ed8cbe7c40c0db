/*
 * Plays a saved video as the live wallpaper. setToWallPaper stores the video URI and the mute
 * choice in shared preferences and opens the system chooser; each engine reads both back when its
 * surface is created. The engine owns at most one MediaPlayer: it starts the player when the
 * surface is created, pauses and resumes it with visibility, and releases it when the surface is
 * destroyed.
 */
package com.dornetec.resplash.service

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.util.error
import org.koin.core.context.GlobalContext

/**
 * The video live wallpaper: its engine loops the chosen video on the wallpaper surface, muted when
 * the videoWallpaperMute setting says so.
 */
class VideoWallpaper : WallpaperService() {

    /** Keeps [uri] and the mute choice, then opens the system's live-wallpaper chooser on this service. */
    fun setToWallPaper(context: Context, uri: Uri, isMute: Boolean) {
        val prefs: SharedPreferencesRepository = GlobalContext.get().get()
        prefs.videoWallpaperMute = isMute
        // The URI goes into the same default preferences the repository reads, under
        // KEY_VIDEO_URI, so the engine finds it once the chooser starts this service.
        prefs.sharedPreferences.edit().putString(KEY_VIDEO_URI, uri.toString()).apply()
        // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a context that is not an activity.
        context.startActivity(
            Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                .putExtra(
                    WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    ComponentName(context, VideoWallpaper::class.java)
                )
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    override fun onCreateEngine(): Engine = VideoEngine()

    private inner class VideoEngine : Engine() {
        private var player: MediaPlayer? = null

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            val prefs: SharedPreferencesRepository = GlobalContext.get().get()
            // With no saved URI, no player is made, so the later visibility and destroy calls do
            // nothing.
            val uri = prefs.sharedPreferences.getString(KEY_VIDEO_URI, null) ?: return
            val volume = if (prefs.videoWallpaperMute) 0f else 1f
            val mediaPlayer = MediaPlayer()
            try {
                mediaPlayer.setSurface(holder.surface)
                mediaPlayer.setDataSource(this@VideoWallpaper, Uri.parse(uri))
                mediaPlayer.isLooping = true
                mediaPlayer.setVolume(volume, volume)
                // prepare() blocks until the video is ready. Any failure from setSurface to start
                // is logged and the player is released, which leaves player null.
                mediaPlayer.prepare()
                mediaPlayer.start()
                player = mediaPlayer
            } catch (e: Exception) {
                error("video wallpaper failed: $uri", e)
                mediaPlayer.release()
            }
        }

        override fun onVisibilityChanged(visible: Boolean) {
            player?.let { if (visible) it.start() else it.pause() }
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            player?.release()
            player = null
            super.onSurfaceDestroyed(holder)
        }
    }

    companion object {
        const val KEY_VIDEO_URI = "video_wallpaper_uri"
    }
}
