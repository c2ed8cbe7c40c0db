/*
 * Holds two optional integers, x and y, and is parcelable.
 */
package com.dornetec.resplash.data.photo.model

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class Ratio(
    val x: Int?,
    val y: Int?
) : Parcelable
