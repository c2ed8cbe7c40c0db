/*
 * Room row for one collected video; id is the primary key and every other column is nullable,
 * defaulting to null.
 */
package com.dornetec.resplash.data.video.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only id and date_added are var, so they alone can change after construction.
 */
@Entity(tableName = "collection_video_table")
data class CollectionVideo(
    @PrimaryKey
    var id: String,
    val play: Int? = null,
    val download: Int? = null,
    val click: Int? = null,
    val width: Int? = null,
    val height: Int? = null,
    val video: String? = null,
    val view_video: String? = null,
    val img: String? = null,
    val desc: String? = null,
    val atime: String? = null,
    val category: String? = null,
    val name: String? = null,
    var date_added: Long? = null
) {
}
