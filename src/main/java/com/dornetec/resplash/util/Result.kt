/*
 * Wraps a service call so callers get a Result instead of an exception: safeApiCall switches to
 * the given dispatcher, runs the call and sorts failures into HTTP and non-HTTP errors.
 */
package com.dornetec.resplash.util

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * The answer of a service call: [Success] with its value, or [Error] with the HTTP status code (null when no
 * HTTP answer came, e.g. no network or an unreadable body) and the cause.
 */
sealed class Result<out T> {
    data class Success<out T>(val value: T) : Result<T>()
    data class Error(val code: Int? = null, val exception: Throwable? = null) : Result<Nothing>()
}

/** Runs [apiCall] on [dispatcher]; an HTTP error or any other failure becomes [Result.Error]. */
suspend fun <T> safeApiCall(dispatcher: CoroutineDispatcher, apiCall: suspend () -> T): Result<T> {
    return withContext(dispatcher) {
        try {
            Result.Success(apiCall())
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops; this catch must come before
            // the one for Throwable, which would otherwise turn cancellation into an Error.
            throw e
        } catch (e: HttpException) {
            // Retrofit throws HttpException for a non-2xx answer, so its status code, such as 404,
            // is kept.
            Result.Error(e.code(), e)
        } catch (e: Throwable) {
            // Any other failure, such as an IOException when there is no network or a parse
            // failure, has no status code.
            Result.Error(null, e)
        }
    }
}
