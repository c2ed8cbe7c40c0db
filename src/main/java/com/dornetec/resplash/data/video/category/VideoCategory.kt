/*
 * A video category with an id, a name and a cover image; each of them may be absent.
 */
package com.dornetec.resplash.data.video.category

data class VideoCategory(
    val id: String?,
    val name: String?,
    val cover: String?
)
