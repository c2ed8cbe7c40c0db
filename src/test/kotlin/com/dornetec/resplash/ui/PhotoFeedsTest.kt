/*
 * Checks the Home newest feed and the Landscape hot feed against the server's first page, a
 * pull-to-refresh reload, and the empty state shown when the photo list endpoint returns an empty
 * object_list. The grid may request more pages before the assertions run, so only the leading ids,
 * as many as page 1 holds, are compared.
 */
package com.dornetec.resplash.ui

import android.view.View
import com.dornetec.resplash.R
import com.dornetec.resplash.Screens
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.server.ResplashServer
import com.dornetec.resplash.tabPage
import com.dornetec.resplash.ui.landscape.LandscapeHotPhotoFragment
import com.dornetec.resplash.ui.main.MainNewPhotoFragment
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Home and Landscape photo feeds, on their tabs of the started app. */
@RunWith(RobolectricTestRunner::class)
class PhotoFeedsTest {

    @get:Rule
    val screens = Screens()

    @Test
    fun newestPortraitPage_showsTheServersNewestPhotos_andPullReloads() {
        val page = screens.startMain().tabPage<MainNewPhotoFragment>()
        // Page 1 of newest portrait photos as the server answers it; this is the order the feed
        // must start with.
        val expected = serverIds("/comic/photo/list?type=ve&order=new&page=1&pageSize=24")
        val shown = awaitMain { page.pagedListAdapter.currentList?.takeIf { it.isNotEmpty() } }
        // the grid may already have asked for the next page: the first page comes first
        assertEquals(expected, shown.map { it.id }.take(expected.size))

        // Runs the refresh listener as a pull does; the reload must then swap in a new list.
        pull(page.binding.swipeRefreshLayout)
        // Waits for a list instance other than the first one, so the reload has delivered its
        // result.
        val reloaded = awaitMain { page.pagedListAdapter.currentList?.takeIf { it !== shown && it.isNotEmpty() } }
        assertNotSame(shown, reloaded)
        assertEquals(expected, reloaded.map { it.id }.take(expected.size))
    }

    @Test
    fun landscapeHotPage_showsOnlyLandscapePhotosInHotOrder() {
        val page = screens.startMain(R.id.main_bottom_landscape_button).tabPage<LandscapeHotPhotoFragment>()
        val expected = serverIds("/comic/photo/list?type=la&order=hot&page=1&pageSize=24")
        val shown = awaitMain { page.pagedListAdapter.currentList?.takeIf { it.isNotEmpty() } }
        assertEquals(expected, shown.map { it.id }.take(expected.size))
        // Every shown photo must be "la", including any later page already loaded.
        assertEquals(setOf("la"), shown.map { it.type }.toSet())
    }

    @Test
    fun emptyFeed_showsTheEmptyState() {
        // The override matches the path whatever the query, so every photo list request returns an
        // empty object_list.
        ResplashServer.override("/comic/photo/list") { MockResponse().setBody("""{"object_list":[]}""") }
        val page = screens.startMain().tabPage<MainNewPhotoFragment>()
        // Waits until the empty state layout is visible; the adapter must then hold no items.
        awaitMain { page.binding.emptyStateLayout.root.takeIf { it.visibility == View.VISIBLE } }
        assertEquals(0, page.pagedListAdapter.itemCount)
    }
}
