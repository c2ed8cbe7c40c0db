package com.dornetec.resplash.util

import com.dornetec.resplash.domain.ttad.ADConfigRepository
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress

/** A service call answered with an HTTP error comes back as Result.Error with the status, through the app's Retrofit. */
@RunWith(RobolectricTestRunner::class)
class SafeApiCallTest {
    private val server = MockWebServer()

    @Before
    fun start() {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        System.setProperty("resplash.api.url", server.url("/").toString())
    }

    @After
    fun stop() {
        server.shutdown()
        System.clearProperty("resplash.api.url")
    }

    @Test
    fun httpErrorBecomesErrorResult() = runBlocking {
        server.enqueue(MockResponse().setResponseCode(500))
        val result = ADConfigRepository(GlobalContext.get().get()).getADConfig("xiaomi")
        assertEquals(500, (result as Result.Error).code)
        assertEquals("/comic/ad/config?c=xiaomi&v=v77", server.takeRequest().path)
    }
}
