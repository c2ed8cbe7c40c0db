package com.dornetec.resplash.data.rank

import android.os.Parcelable
import com.dornetec.resplash.data.photo.model.WallPhoto
import kotlinx.parcelize.Parcelize

/**
 * A rank with its first photos (at least six, shown on the rank card).
 */
@Parcelize
data class Rank(
    val rank_id: Int?,
    val rank_name: String?,
    val rank_tip: String?,
    val rank_update: String?,
    val photos: List<WallPhoto>
) : Parcelable
