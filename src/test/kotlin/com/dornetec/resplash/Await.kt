/*
 * Idles the main looper, then returns get()'s first non-null result, otherwise sleeps 10 ms and
 * repeats. get runs at least once, and after timeoutMs the check fails with IllegalStateException
 * "timed out".
 */
package com.dornetec.resplash

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [get] gives a value (LiveData, Room and network results arrive on it). */
fun <T> awaitMain(timeoutMs: Long = 5000, get: () -> T?): T {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        get()?.let { return it }
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}
