/*
 * Room row for one liked video in like_video_table, with the same columns as the collected-video
 * row; id is the primary key and other fields are nullable.
 */
package com.dornetec.resplash.data.video.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "like_video_table")
data class LikeVideo(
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
)
