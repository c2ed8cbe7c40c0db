package com.dornetec.resplash.data.user.model

/**
 * A user's public profile.
 */
data class User(
    val id: String?,
    val name: String?,
    val imageHead: String?
)
