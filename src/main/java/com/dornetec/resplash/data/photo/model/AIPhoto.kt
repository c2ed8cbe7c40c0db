/*
 * A Parcelable photo record holding an id, a cover and a path; each of them may be absent.
 */
package com.dornetec.resplash.data.photo.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AIPhoto(
    val id: String?,
    val cover: String?,
    val path: String?
) : Parcelable
