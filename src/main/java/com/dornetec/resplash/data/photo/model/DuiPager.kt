/*
 * Wraps a single nullable DuiData, read from JSON under the key "data".
 */
package com.dornetec.resplash.data.photo.model

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class DuiPager(
    val data: DuiData?
) : Parcelable
