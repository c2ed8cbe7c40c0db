/*
 * One showcase item that pairs a photo with its type string; either one may be absent.
 */
package com.dornetec.resplash.data.showcase

import com.dornetec.resplash.data.photo.model.WallPhoto
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShowCasePhotos(
    val photo: WallPhoto?,
    val type: String?
)
