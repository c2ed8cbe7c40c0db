/*
 * Reads the app's settings and counters from the default shared preferences on every access, with
 * no cache, so a value changed elsewhere shows on the next read. Read-only properties return the
 * given default when the key is absent. The three var properties write with apply(), which updates
 * memory at once and disk in the background.
 */
package com.dornetec.resplash.domain

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * The app's settings and small counters, in the default shared preferences (the ones a preference screen writes).
 * Keys: "long_press_download", "layout", "download_quality", "wallpaper_quality", "load_quality", "downloader",
 * "theme", "video_wallpaper_mute", "vip", "new_privacy", "new_photo_show", "new_video_show",
 * "download_photo_count", "wallpaper_photo_count".
 */
class SharedPreferencesRepository(context: Context) {

    /**
     * Public so callers can reach keys this class has no property for, as the video wallpaper does
     * with its URI.
     */
    val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    val longPressDownload: Boolean
        get() = sharedPreferences.getBoolean(KEY_LONG_PRESS_DOWNLOAD, true)

    val layout: String?
        get() = sharedPreferences.getString(KEY_LAYOUT, "default")

    val downloadQuality: String?
        get() = sharedPreferences.getString(KEY_DOWNLOAD_QUALITY, "full")

    val wallpaperQuality: String?
        get() = sharedPreferences.getString(KEY_WALLPAPER_QUALITY, "full")

    val loadQuality: String?
        get() = sharedPreferences.getString(KEY_LOAD_QUALITY, "regular")

    val downloader: String?
        get() = sharedPreferences.getString(KEY_DOWNLOADER, "default")

    val theme: String?
        get() = sharedPreferences.getString(KEY_THEME, "default")

    var videoWallpaperMute: Boolean
        get() = sharedPreferences.getBoolean(KEY_VIDEO_WALLPAPER_MUTE, false)
        set(value) = sharedPreferences.edit().putBoolean(KEY_VIDEO_WALLPAPER_MUTE, value).apply()

    val vip: Boolean
        get() = sharedPreferences.getBoolean(KEY_VIP, false)

    /**
     * An Int rather than a flag; it reads 0 until something stores it.
     */
    val newPrivacy: Int
        get() = sharedPreferences.getInt(KEY_NEW_PRIVACY, 0)

    val newPhotoShow: Boolean
        get() = sharedPreferences.getBoolean(KEY_NEW_PHOTO_SHOW, false)

    val newVideoShow: Boolean
        get() = sharedPreferences.getBoolean(KEY_NEW_VIDEO_SHOW, false)

    /**
     * An increment such as downloadPhotoCount++ reads the stored value, adds one and writes it
     * back with apply(); from an absent key, 0 becomes 1.
     */
    var downloadPhotoCount: Int
        get() = sharedPreferences.getInt(KEY_DOWNLOAD_PHOTO_COUNT, 0)
        set(value) = sharedPreferences.edit().putInt(KEY_DOWNLOAD_PHOTO_COUNT, value).apply()

    var wallpaperPhotoCount: Int
        get() = sharedPreferences.getInt(KEY_WALLPAPER_PHOTO_COUNT, 0)
        set(value) = sharedPreferences.edit().putInt(KEY_WALLPAPER_PHOTO_COUNT, value).apply()

    /**
     * Renaming one of these strings leaves values saved under the old name unread, so the getter
     * falls back to its default. A key that holds a different type than its getter reads makes
     * that getter throw ClassCastException.
     */
    companion object {
        const val KEY_LONG_PRESS_DOWNLOAD = "long_press_download"
        const val KEY_LAYOUT = "layout"
        const val KEY_DOWNLOAD_QUALITY = "download_quality"
        const val KEY_WALLPAPER_QUALITY = "wallpaper_quality"
        const val KEY_LOAD_QUALITY = "load_quality"
        const val KEY_DOWNLOADER = "downloader"
        const val KEY_THEME = "theme"
        const val KEY_VIDEO_WALLPAPER_MUTE = "video_wallpaper_mute"
        const val KEY_VIP = "vip"
        const val KEY_NEW_PRIVACY = "new_privacy"
        const val KEY_NEW_PHOTO_SHOW = "new_photo_show"
        const val KEY_NEW_VIDEO_SHOW = "new_video_show"
        const val KEY_DOWNLOAD_PHOTO_COUNT = "download_photo_count"
        const val KEY_WALLPAPER_PHOTO_COUNT = "wallpaper_photo_count"
    }
}
