package com.dornetec.resplash.data.user.model

/**
 * The signed-in user as login answers it; vip 1 marks a VIP user.
 */
data class UserInfo(
    val id: String?,
    val email: String?,
    val username: String?,
    val imageHead: String?,
    val gender: String?,
    val location: String?,
    val comment: String?,
    val likeCount: String?,
    val collectCount: String?,
    val followCount: String?,
    val vip: Int?
)
