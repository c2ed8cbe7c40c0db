/*
 * A Parcelable list entry that pairs an id with its Sender; both may be null.
 */
package com.dornetec.resplash.data.photo.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ObjectList(
    val id: Int?,
    val sender: Sender?
) : Parcelable
