/*
 * Workers store the name as a string and restore it with valueOf.
 */
package com.dornetec.resplash.util.download

/** What a finished download is for; sent back under DATA_ACTION. */
enum class DownloadAction {
    DOWNLOAD,
    WALLPAPER
}
