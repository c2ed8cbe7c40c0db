/*
 * Checks two things about VideoRepository. The first page of newest videos must be the page the
 * service returns, in reverse order. A hot-ordered category list must hold only videos of that
 * category.
 */
package com.dornetec.resplash.domain

import com.dornetec.resplash.Screens
import com.dornetec.resplash.data.video.VideoService
import com.dornetec.resplash.domain.video.VideoRepository
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** The video feeds through the app's VideoRepository against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class VideoRepositoryTest {
    private val scope = MainScope()

    @get:Rule
    val screens = Screens()

    @After
    fun stop() = scope.cancel()

    @Test
    fun feedsShowEachServerPageReversedAndACategoryHoldsOnlyItsVideos() {
        val repository = GlobalContext.get().get<VideoRepository>()
        val service = GlobalContext.get().get<VideoService>()
        val newest = repository.getVideoList(scope, "new").load().first
        // The service's raw first page, fetched with the same page size, is the reference: the
        // repository's ids must equal its ids reversed.
        val page = runBlocking { service.getNewVideoList(1, BaseDataSourceFactory.PAGE_SIZE) }.res!!.videowp!!
        assertEquals(page.map { it.id }.reversed(), newest.map { it.id })

        // Category "vc2" in hot order; every item's category field must match it.
        val category = repository.getCategoryVideoList("vc2", "hot", scope).load().first
        assertTrue(category.isNotEmpty() && category.all { it.category == "vc2" })
    }
}
