package com.dornetec.resplash.data.photo.model

import android.os.Parcelable
import com.dornetec.resplash.data.artist.Artist
import kotlinx.parcelize.Parcelize

/**
 * One wallpaper: type "ve" (portrait) or "la" (landscape); vip 1 marks a photo for VIP users;
 * tag holds the tag names separated by spaces; isAd marks the ad placeholder rows of a list.
 */
@Parcelize
data class WallPhoto(
    val id: String,
    val path: String?,
    val cover: String?,
    val largeCover: String?,
    val tag: String?,
    val width: Int?,
    val height: Int?,
    val size: Int?,
    val likeCount: Int?,
    val collectCount: Int?,
    val downloadCount: Int?,
    val shareCount: Int?,
    val type: String?,
    val artist: Artist?,
    val isAd: Boolean = false,
    val vip: Int?
) : Parcelable
