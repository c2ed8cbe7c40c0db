/*
 * Compares the photo feeds that PhotoRepository pages out with what PhotoService returns for the
 * same query, so any reordering, filtering or extra row added on the way shows up. It covers the
 * order and type filters, page 2 continuing page 1, the ad row added when the ad config turns list
 * ads on, and search by tag with its EMPTY case. Each listing is loaded with the load helper on a
 * scope that is cancelled after the test.
 */
package com.dornetec.resplash.domain

import com.dornetec.resplash.Screens
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.data.photo.PhotoService
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.data.ttad.NativeExpressAdConfig
import com.dornetec.resplash.domain.photo.PhotoRepository
import com.dornetec.resplash.server.ResplashServer
import com.dornetec.resplash.util.NetworkState
import com.dornetec.resplash.util.serverADConfig
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** The photo lists through the app's PhotoRepository against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class PhotoRepositoryTest {
    private val scope = MainScope()
    private lateinit var repository: PhotoRepository

    @get:Rule
    val screens = Screens()

    @Before
    fun start() {
        // The repository is taken from Koin before each test.
        repository = GlobalContext.get().get()
    }

    @After
    fun stop() = scope.cancel()

    /**
     * Asks the service directly for one page of ids, with empty first arguments and the same page
     * size the data source uses. This gives the expected server order to compare against.
     */
    private fun serverPage(type: String, order: String, page: Int) = runBlocking {
        GlobalContext.get().get<PhotoService>().getPhotos("", "", type, order, page, BaseDataSourceFactory.PAGE_SIZE)
            .photoList!!.map { it.id }
    }

    @Test
    fun feedsComeInServerOrderFilteredByTypeAndPageTwoContinuesPageOne() {
        val newest = repository.getPhotos("", "", "ve", "new", scope).load().first
        assertEquals(serverPage("ve", "new", 1), newest.map { it.id })
        // Loading around the last item pulls page 2, so the list should become page 1 followed by
        // page 2, with no gap and no repeat.
        newest.loadAround(newest.size - 1)
        val expected = serverPage("ve", "new", 1) + serverPage("ve", "new", 2)
        awaitMain { newest.takeIf { it.size == expected.size } }
        assertEquals(expected, newest.map { it.id })

        val hot = repository.getPhotos("", "", "ve", "hot", scope).load().first
        assertEquals(serverPage("ve", "hot", 1), hot.map { it.id })
        // The hot order must arrive already sorted by like count, highest first.
        assertEquals(hot.map { it.likeCount }.sortedByDescending { it }, hot.map { it.likeCount })
        assertTrue(hot.all { it.type == "ve" })

        val landscape = repository.getPhotos("", "", "la", "new", scope).load().first
        assertTrue(landscape.isNotEmpty() && landscape.all { it.type == "la" })
    }

    @Test
    fun aFullPageGetsOneAdRowWhenTheAdConfigShowsListAds() {
        // serverADConfig is a global. The finally block resets it to null so that later tests see
        // no ads.
        serverADConfig = ResplashServer.state.adConfig.copy(nativeExpressAd = NativeExpressAdConfig(true, "feed"))
        try {
            val feed = repository.getPhotos("", "", "ve", "hot", scope).load().first
            // With list ads on, a full page of PAGE_SIZE photos gains exactly one extra row, and
            // index 18 is the only ad.
            assertEquals(BaseDataSourceFactory.PAGE_SIZE + 1, feed.size)
            assertEquals(listOf(18), feed.indices.filter { feed[it]!!.isAd })
        } finally {
            serverADConfig = null
        }
    }

    @Test
    fun searchGivesTheMatchesOfItsTypeAndAnEmptyStateWithoutMatch() {
        // A search with type "la" must return only that type, and each result's tag must contain
        // the search term.
        val (found, state) = repository.searchPhotos2WallPhoto("天空", v = "la", scope = scope).load()
        assertEquals(NetworkState.SUCCESS, state)
        assertTrue(found.isNotEmpty() && found.all { it.type == "la" && it.tag!!.contains("天空") })

        // A term with no match gives the EMPTY state and a list with no items.
        val (none, emptyState) = repository.searchPhotos2WallPhoto("no-such-photo", v = "ve", scope = scope).load()
        assertEquals(NetworkState.EMPTY, emptyState)
        assertEquals(emptyList<WallPhoto>(), none.toList())
    }
}
