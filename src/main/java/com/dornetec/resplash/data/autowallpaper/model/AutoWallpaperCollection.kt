/*
 * A Room row and a Moshi record for one collection, keyed by id; date_added is mutable, so it can
 * be set after construction.
 */
package com.dornetec.resplash.data.autowallpaper.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Entity(tableName = "autowallpapercollection")
data class AutoWallpaperCollection(
  @PrimaryKey val id: Int,
  val title: String?,
  val user_name: String?,
  val cover_photo: String?,
  var date_added: Long?
)
