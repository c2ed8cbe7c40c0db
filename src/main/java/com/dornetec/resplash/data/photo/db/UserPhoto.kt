/*
 * Defines the Room row for a photo linked to a user, keyed by did, holding image size, counters, a
 * type and status used for filtering, and artist details.
 */
package com.dornetec.resplash.data.photo.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Stored in table UserPhoto; nullable columns let unknown sizes or counts be kept as NULL.
 */
@Entity(tableName = "UserPhoto")
data class UserPhoto(

        @PrimaryKey
        var did: String,
        var id: String,
        var path: String? = null,
        val cover: String?,
        var tag: String? = null,
        var width: Int? = null,
        var height: Int? = null,
        var size: Int? = null,
        val likeCount: Int?,
        val collectCount: Int?,
        val downloadCount: Int?,
        val shareCount: Int?,
        var date_added: Long? = null,
        var type: String?,
        var status: Int?,
        val artist_id: Int?,
        val username: String?,
        val image_head: String?,
        val artist_type: String?
)
