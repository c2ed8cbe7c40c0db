package com.dornetec.resplash.data.showcase

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One showcase (a themed set of photos); description is HTML.
 */
@Parcelize
data class ShowCaseListDetail(
    val id: String?,
    val title: String?,
    val cover: String?,
    val type: String?,
    val description: String?,
    val date: String? = null
) : Parcelable
