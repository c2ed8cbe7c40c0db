/*
 * A Room row and a Moshi JSON record for one chosen artist, keyed by pix_id; date_added is
 * mutable, so it can be set after construction.
 */
package com.dornetec.resplash.data.autowallpaper.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Entity(tableName = "autowallpaperartist")
data class AutoWallpaperArtist(
  @PrimaryKey val pix_id: Int,
  val heard_image: String? = null,
  val user_name: String? = null,
  val cover_photo: String? = null,
  val type: String? = null,
  var date_added: Long? = null
)
