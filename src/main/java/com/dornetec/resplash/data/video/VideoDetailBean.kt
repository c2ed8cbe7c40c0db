package com.dornetec.resplash.data.video

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One video wallpaper: video is the film, img its poster; vip 1 marks a video for VIP users.
 */
@Parcelize
data class VideoDetailBean(
    val id: String?,
    val play: Int?,
    val download: Int?,
    val click: Int?,
    val width: Int?,
    val height: Int?,
    val video: String?,
    val view_video: String?,
    val img: String?,
    val desc: String?,
    val atime: String?,
    val category: String?,
    val name: String?,
    val vip: Int? = 0
) : Parcelable
