/*
 * Holds an optional total and two optional AIPhoto lists, vertical and wallpaper, and is
 * parcelable.
 */
package com.dornetec.resplash.data.photo.model

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class Res(
    val total: Int?,
    val vertical: List<AIPhoto>?,
    val wallpaper: List<AIPhoto>?
) : Parcelable
