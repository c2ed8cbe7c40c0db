/*
 * A Parcelable wrapper around a nullable list of tag-name strings.
 */
package com.dornetec.resplash.data.photo.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Tags(
    val tags: List<String>?
) : Parcelable
