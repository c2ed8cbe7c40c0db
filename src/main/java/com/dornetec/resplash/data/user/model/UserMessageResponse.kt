package com.dornetec.resplash.data.user.model

/**
 * code 0: done; -2: the e-mail is already registered (register) or not registered (forget);
 * any other: failed. message is shown to the user.
 */
data class UserMessageResponse(
    val code: Int?,
    val message: String?
)
