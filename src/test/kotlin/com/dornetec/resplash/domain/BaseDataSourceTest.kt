package com.dornetec.resplash.domain

import androidx.lifecycle.LiveData
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.data.video.VideoDetailBean
import com.dornetec.resplash.data.video.VideoService
import com.dornetec.resplash.server.ResplashServer
import com.dornetec.resplash.util.NetworkState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** The paging and state rules of BaseDataSource, on the video lists of the server stand-in (36 videos). */
@RunWith(RobolectricTestRunner::class)
class BaseDataSourceTest {
    private val scope = MainScope()

    /** Newest videos of category [cid] ("" = all), asked as VideoDataSource asks them. */
    private class VideoPages(private val service: VideoService, private val cid: String, scope: CoroutineScope) :
        BaseDataSource<String, VideoDetailBean>(scope) {
        override suspend fun getPage(page: Int, perPage: Int): MutableList<VideoDetailBean> =
            (if (cid == "") service.getNewVideoList(page, perPage) else service.getNewCategoryVideoList(cid, page, perPage))
                .res!!.videowp!!.toMutableList()
    }

    private fun listing(cid: String): Listing<VideoDetailBean> = object : BaseDataSourceFactory<String, VideoDetailBean>() {
        override fun createDataSource() = VideoPages(GlobalContext.get().get(), cid, scope)
    }.createListing().also { listing ->
        listOf(listing.pagedList, listing.networkState, listing.refreshState).forEach { (it as LiveData<Any>).observeForever {} }
    }

    @Before
    fun start() {
        ResplashServer.start()
    }

    @After
    fun stop() {
        scope.cancel()
        ResplashServer.stop()
    }

    @Test
    fun firstPageThenNextPagesUntilAnEmptyOne() {
        val listing = listing("")
        val list = awaitMain { listing.pagedList.value?.takeIf { it.size == 24 } }
        assertEquals(NetworkState.SUCCESS, listing.refreshState.value)
        list.loadAround(23)
        awaitMain { list.takeIf { it.size == 36 } }
        list.loadAround(35)
        awaitMain { ResplashServer.server!!.requestCount.takeIf { it == 3 } }
        awaitMain { listing.networkState.value.takeIf { it == NetworkState.SUCCESS } }
        val pages = List(3) { ResplashServer.server!!.takeRequest().requestUrl!! }
        assertEquals(listOf("1", "2", "3"), pages.map { it.queryParameter("page") })
        assertTrue(pages.all { it.queryParameter("pageSize") == "24" })
        assertEquals(36, list.size)
    }

    @Test
    fun emptyFirstPageIsEmpty() {
        val listing = listing("no-such-category")
        awaitMain { listing.refreshState.value.takeIf { it == NetworkState.EMPTY } }
        assertEquals(NetworkState.EMPTY, listing.networkState.value)
        assertEquals(0, listing.pagedList.value!!.size)
    }

    @Test
    fun errorThenRefreshLoadsAgain() {
        ResplashServer.override("/comic/video/new/list") { MockResponse().setResponseCode(500) }
        val listing = listing("")
        val error = awaitMain { listing.refreshState.value as? NetworkState.ERROR }
        assertEquals(error, listing.networkState.value)
        ResplashServer.dispatcher!!.overrides.clear()
        listing.refresh()
        awaitMain { listing.pagedList.value?.takeIf { it.size == 24 } }
        assertEquals(NetworkState.SUCCESS, listing.refreshState.value)
    }
}
