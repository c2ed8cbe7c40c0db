/*
 * A photo with image URLs in five sizes; the id, the dimensions and every URL are non-null, so
 * JSON lacking any of them cannot be decoded into one.
 */
package com.dornetec.resplash.data.photo.model

import com.dornetec.resplash.data.user.model.User

data class Photo(
    val id: String,
    val width: Int,
    val height: Int,
    val color: String?,
    val urls: Urls,
    val user: User?
) {
    data class Urls(
        val raw: String,
        val full: String,
        val regular: String,
        val small: String,
        val thumb: String
    )
}
