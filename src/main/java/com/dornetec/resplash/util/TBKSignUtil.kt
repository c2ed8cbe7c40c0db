/*
 * Hashes a string with MD5 and writes the 16-byte digest as 32 lowercase hex characters; both
 * public functions share that one path.
 */
package com.dornetec.resplash.util

import java.security.MessageDigest

/**
 * MD5 signatures: the password sent to the server and the file name of a downloaded photo.
 */
object TBKSignUtil {

    fun passwordMd5Encode(password: String): String = md5(password)

    fun urlMd5Encode(url: String): String = md5(url)

    /**
     * toByteArray encodes as UTF-8, and "%02x" keeps leading zeros, so byte 0x0a becomes "0a".
     */
    private fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }
}
