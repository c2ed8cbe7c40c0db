/*
 * A user's like and collect flags for one photo; either one may be null.
 */
package com.dornetec.resplash.data.user.model

data class UserPhotoLikeAndCollectResponse(
    val like: Boolean?,
    val collect: Boolean?
)
