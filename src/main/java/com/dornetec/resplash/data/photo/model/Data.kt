/*
 * Wraps a nullable list of WallPhoto, which JSON carries under the key "object_list" rather than
 * the property name.
 */
package com.dornetec.resplash.data.photo.model

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class Data(
    @Json(name = "object_list")
    val photoList: List<WallPhoto>?
) : Parcelable
