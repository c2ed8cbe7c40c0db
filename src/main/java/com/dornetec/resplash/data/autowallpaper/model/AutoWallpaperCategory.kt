package com.dornetec.resplash.data.autowallpaper.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A category chosen as an auto-wallpaper source; the DAO keys it by category_id and orders by date_added.
 */
@Entity(tableName = "autowallpapercategory")
data class AutoWallpaperCategory(
  @PrimaryKey @ColumnInfo(name = "category_id") val id: String,
  val name: String? = null,
  val cover: String? = null,
  var date_added: Long? = null
)
