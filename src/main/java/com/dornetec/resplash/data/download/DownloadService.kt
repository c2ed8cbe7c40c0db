/*
 * Calls a full download-tracking URL and discards the response body; a non-2xx status still
 * throws.
 */
package com.dornetec.resplash.data.download

import retrofit2.http.GET
import retrofit2.http.Url

interface DownloadService {
    /** Reports a download: a GET of the photo's tracking URL (an artwork's token). */
    @GET
    suspend fun trackDownload(@Url url: String): Unit
}
