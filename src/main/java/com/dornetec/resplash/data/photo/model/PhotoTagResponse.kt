/*
 * Wraps an optional list of PhotoTag values under the JSON key data, and is parcelable.
 */
package com.dornetec.resplash.data.photo.model

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class PhotoTagResponse(
    val `data`: List<PhotoTag>?,
) : Parcelable
