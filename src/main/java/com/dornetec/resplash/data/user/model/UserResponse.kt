package com.dornetec.resplash.data.user.model

/**
 * The answer to a login: code 0 and the user in data, or another code and a message.
 */
data class UserResponse(
    val code: Int?,
    val message: String?,
    val data: UserInfo?
)
