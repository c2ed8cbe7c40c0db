/*
 * Holds one nullable avatar string that Moshi reads from JSON and that can travel through Android
 * Parcels.
 */
package com.dornetec.resplash.data.photo.model

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class Avatar(
    val avatar: String?
) : Parcelable
