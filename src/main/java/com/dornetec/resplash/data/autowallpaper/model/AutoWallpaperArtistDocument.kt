/*
 * A JSON wrapper for a list of artists, which stays null when the key is absent.
 */
package com.dornetec.resplash.data.autowallpaper.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AutoWallpaperArtistDocument(
  val artists: List<AutoWallpaperArtist>? = null
)
