package com.dornetec.resplash.data.artist

import android.os.Parcelable
import com.dornetec.resplash.data.photo.model.WallPhoto
import kotlinx.parcelize.Parcelize

/**
 * An artist ("artist") or a general user ("general") with a few of their photos.
 */
@Parcelize
data class Artist(
    val pix_id: Int?,
    val username: String?,
    val image_head: String?,
    val type: String?,
    val photos: List<WallPhoto>?
) : Parcelable
