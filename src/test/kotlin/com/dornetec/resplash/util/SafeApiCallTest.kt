/*
 * Builds ADConfigRepository from the global Koin container and checks that a normal call succeeds.
 * It then has ResplashServer.override answer the ad config path with a 500 and expects the same
 * repository to report that status.
 */
package com.dornetec.resplash.util

import com.dornetec.resplash.Screens
import com.dornetec.resplash.domain.ttad.ADConfigRepository
import com.dornetec.resplash.server.ResplashServer
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** A service call answered with an HTTP error comes back as Result.Error with the status, through the app's Retrofit. */
@RunWith(RobolectricTestRunner::class)
class SafeApiCallTest {

    @get:Rule
    val screens = Screens()

    @Test
    fun httpErrorBecomesErrorResult() = runBlocking {
        val repository = ADConfigRepository(GlobalContext.get().get())
        // The first call must succeed, so the later error can only come from the overridden
        // response and not from a broken setup.
        assertEquals(true, repository.getADConfig("xiaomi") is Result.Success)
        ResplashServer.override("/comic/ad/config") { MockResponse().setResponseCode(500) }
        assertEquals(500, (repository.getADConfig("xiaomi") as Result.Error).code)
    }
}
