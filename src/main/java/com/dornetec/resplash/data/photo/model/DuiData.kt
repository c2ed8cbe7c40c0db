/*
 * Holds a nullable next_start number and a nullable list of ObjectList entries, both read from
 * JSON under these exact names.
 */
package com.dornetec.resplash.data.photo.model

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class DuiData(
    val next_start: Int?,
    val object_list: List<ObjectList>?
) : Parcelable
