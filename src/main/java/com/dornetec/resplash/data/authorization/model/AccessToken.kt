/*
 * Holds a token reply; only access_token is non-null, so JSON without it fails to decode while the
 * other fields may be missing.
 */
package com.dornetec.resplash.data.authorization.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AccessToken(
    val access_token: String,
    val token_type: String?,
    val scope: String?,
    val create_at: Int?
)
