/*
 * Holds one auto-wallpaper history record: photo, sizes, counts, date and artist details.
 */
package com.dornetec.resplash.data.autowallpaper.model

/**
 * Only photo_id is required; every other field may be null, and the generated equality compares
 * all fields.
 */
data class AutoWallpaperHistory(
    val photo_id: String,
    val path: String?,
    val cover: String?,
    val large_cover: String?,
    val tag: String?,
    val width: Int?,
    val height: Int?,
    val size: Int?,
    val likeCount: Int?,
    val collectCount: Int?,
    val downloadCount: Int?,
    val shareCount: Int?,
    val date: Long?,
    val type: String?,
    val artist_id: Int?,
    val username: String?,
    val image_head: String?,
    val artist_type: String?
)
