/*
 * Builds the renderers factory and the data source factory that an ExoPlayer needs, both from the
 * application context. Both functions accept a nullable Context but throw NullPointerException
 * when it is null.
 */
package com.dornetec.resplash.util.exo

import android.content.Context
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

/**
 * The player factories of the full-screen video pager.
 */
object ExoPlayerUtil {

    fun buildRenderersFactory(context: Context?, preferExtensionRenderer: Boolean): RenderersFactory {
        // PREFER tries extension renderers before the built-in ones; ON still allows them, but
        // only after the platform decoders.
        val extensionRendererMode = if (preferExtensionRenderer) {
            DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
        } else {
            DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
        }
        return DefaultRenderersFactory(context!!.applicationContext)
            .setExtensionRendererMode(extensionRendererMode)
    }

    fun getDataSourceFactory(context: Context?): DataSource.Factory {
        val appContext = context!!.applicationContext
        // Util.getUserAgent combines the given name with the app's version name and device
        // information.
        return DefaultDataSourceFactory(appContext, Util.getUserAgent(appContext, "resplash"))
    }
}
