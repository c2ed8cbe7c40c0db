/*
 * Exercises the paging data source behind the video lists through VideoRepository. It covers a
 * first page of 24, later pages requested as page 1, 2 and 3 until one comes back empty, an EMPTY
 * state when the first page has nothing, and an ERROR state that a refresh clears. The listing
 * helper builds a Listing and keeps all three of its LiveData observed so they load. Each test
 * then reads their values after awaitMain has waited for the expected one.
 */
package com.dornetec.resplash.domain

import androidx.lifecycle.LiveData
import com.dornetec.resplash.Screens
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.data.video.VideoDetailBean
import com.dornetec.resplash.domain.video.VideoRepository
import com.dornetec.resplash.server.ResplashServer
import com.dornetec.resplash.util.NetworkState
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** The paging and state rules of BaseDataSource, through the video lists on the server stand-in (36 videos). */
@RunWith(RobolectricTestRunner::class)
class BaseDataSourceTest {
    /**
     * Scope the data source loads in; it is cancelled after each test.
     */
    private val scope = MainScope()

    /** The newest videos (all, or of category [cid]) as the video screens ask them: VideoRepository, VideoDataSource. */
    private fun listing(cid: String): Listing<VideoDetailBean> = GlobalContext.get().get<VideoRepository>().let {
        // An empty cid selects the all-videos feed. Any other value goes to the category feed, so
        // an unknown id gives an empty first page.
        if (cid == "") it.getVideoList(scope, "new") else it.getCategoryVideoList(cid, "new", scope)
    }.also { listing ->
        listOf(listing.pagedList, listing.networkState, listing.refreshState).forEach { (it as LiveData<Any>).observeForever {} }
    }

    @get:Rule
    val screens = Screens()

    @After
    fun stop() = scope.cancel()

    @Test
    fun firstPageThenNextPagesUntilAnEmptyOne() {
        val listing = listing("")
        // The first non-null list may come before page 1 is in, so the wait is for size 24.
        val list = awaitMain { listing.pagedList.value?.takeIf { it.size == 24 } }
        assertEquals(NetworkState.SUCCESS, listing.refreshState.value)
        // Touching the last loaded item makes the list fetch the next page. With 36 videos the
        // second page holds 12, so the size goes from 24 to 36.
        list.loadAround(23)
        awaitMain { list.takeIf { it.size == 36 } }
        list.loadAround(35)
        // The third request is for page 3, which holds nothing. The list size stays 36, so the
        // server's request count is how the test knows that request was made.
        awaitMain { ResplashServer.server!!.requestCount.takeIf { it == 3 } }
        awaitMain { listing.networkState.value.takeIf { it == NetworkState.SUCCESS } }
        // takeRequest hands back the recorded requests in arrival order, so the three urls are
        // pages 1, 2 and 3, all with pageSize 24.
        val pages = List(3) { ResplashServer.server!!.takeRequest().requestUrl!! }
        assertEquals(listOf("1", "2", "3"), pages.map { it.queryParameter("page") })
        assertTrue(pages.all { it.queryParameter("pageSize") == "24" })
        assertEquals(36, list.size)
    }

    @Test
    fun emptyFirstPageIsEmpty() {
        val listing = listing("no-such-category")
        // With no matching videos, the refresh state and the network state both settle on EMPTY,
        // and the list holds 0 items.
        awaitMain { listing.refreshState.value.takeIf { it == NetworkState.EMPTY } }
        assertEquals(NetworkState.EMPTY, listing.networkState.value)
        assertEquals(0, listing.pagedList.value!!.size)
    }

    @Test
    fun errorThenRefreshLoadsAgain() {
        // Every request to the new-video list answers 500 until the overrides are cleared, so the
        // first load fails.
        ResplashServer.override("/comic/video/new/list") { MockResponse().setResponseCode(500) }
        val listing = listing("")
        val error = awaitMain { listing.refreshState.value as? NetworkState.ERROR }
        // The refresh state and the network state must hold the same ERROR value.
        assertEquals(error, listing.networkState.value)
        ResplashServer.dispatcher!!.overrides.clear()
        // Once the override is gone, refresh loads page 1 again and the refresh state returns to
        // SUCCESS.
        listing.refresh()
        awaitMain { listing.pagedList.value?.takeIf { it.size == 24 } }
        assertEquals(NetworkState.SUCCESS, listing.refreshState.value)
    }
}
