/*
 * Supplies Muzei with artwork. When Muzei asks for more, it enqueues MuzeiWorker with the
 * preferences repository taken from Koin. When an artwork file is opened, it returns the stream
 * from the base provider. If the artwork has a token, it also starts a background coroutine that
 * reports the download through DownloadService. The stream is returned without waiting for that
 * report.
 */
package com.dornetec.resplash.provider

import com.dornetec.resplash.data.download.DownloadService
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.util.warn
import com.dornetec.resplash.worker.MuzeiWorker
import com.google.android.apps.muzei.api.provider.Artwork
import com.google.android.apps.muzei.api.provider.MuzeiArtProvider

import java.io.IOException
import java.io.InputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject

class ResplashMuzeiArtProvider : MuzeiArtProvider() {

    override fun onLoadRequested(initial: Boolean) {
        // The context can be null, and in that case nothing is enqueued.
        context?.let {
            MuzeiWorker.enqueueWork(it, getKoin().get<SharedPreferencesRepository>())
        }
    }

    @Throws(IOException::class)
    override fun openFile(artwork: Artwork): InputStream {
        // The stream is opened first, so an IOException from the base class propagates before any
        // tracking starts.
        val inputStream = super.openFile(artwork)

        val downloadLocation = artwork.token
        downloadLocation?.let {
            try {
                val downloadService: DownloadService by inject()
                // The new scope has its own Job and is tied to no lifecycle. The catch covers
                // resolving the service and launching the coroutine; trackDownload itself runs
                // later, inside the coroutine.
                CoroutineScope(Job() + Dispatchers.IO).launch { downloadService.trackDownload(it) }
            } catch (e: Exception) {
                it.warn("Error reporting download to Unsplash", e)
            }
        }

        return inputStream
    }
}
