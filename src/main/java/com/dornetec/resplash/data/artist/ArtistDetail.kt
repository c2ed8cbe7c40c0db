/*
 * Models the artist profile reply: ArtistDetail only wraps the data object, and every field of
 * that object is nullable, so any of them may be absent.
 */
package com.dornetec.resplash.data.artist

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * An artist's profile as the detail route answers it: {"data": {...}}.
 */
@Parcelize
data class ArtistDetail(
    val data: ArtistDetailData
) : Parcelable

@Parcelize
data class ArtistDetailData(
    val artistId: String?,
    val photoCount: Int?,
    val bookmarks: Int?,
    val follows: Int?,
    val region: String?,
    val comment: String?,
    val twitter: String?
) : Parcelable
