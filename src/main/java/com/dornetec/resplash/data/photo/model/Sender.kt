/*
 * Holds optional id, username, avatar, covers and tags values, marked for Moshi JSON conversion
 * and parcelable.
 */
package com.dornetec.resplash.data.photo.model

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class Sender(
    val id: Int?,
    val username: String?,
    val avatar: String?,
    val covers: List<String>?,
    val tags: Tags?
) : Parcelable
