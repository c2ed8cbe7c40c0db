/*
 * A Parcelable tag with its numeric id and its translated display text.
 */
package com.dornetec.resplash.data.photo.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PhotoTag(
    val tag_id: Int?,
    val tag_translation: String?
) : Parcelable
