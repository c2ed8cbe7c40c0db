/*
 * An album record read by a Moshi-generated adapter; every field is nullable, so absent keys
 * decode to null instead of failing.
 */
package com.dornetec.resplash.data.photo.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Album(
    val id: Int?,
    val count: Int?,
    val category: Int?,
    val status: Int?,
    val like_count: Int?,
    val favorite_count: Int?,
    val visit_count: Int?,
    val name: String?,
    val covers: List<String>?,
    val tags: Tags?
)
