/*
 * Loads the first page of the artist list for the types "artist" and "general" through
 * ArtistListRepository and checks that every entry carries the type it was asked for. It then
 * opens the first artist's profile through ArtistRepository and matches the returned artistId
 * against that artist's pix_id. Both repositories are taken from the global Koin container.
 */
package com.dornetec.resplash.domain

import com.dornetec.resplash.Screens
import com.dornetec.resplash.domain.artist.ArtistListRepository
import com.dornetec.resplash.domain.artist.ArtistRepository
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

/** The artist and general-user lists and an artist's profile, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ArtistRepositoryTest {
    /**
     * Scope handed to the listings for their loading work. It is cancelled after each test so that
     * no load outlives the test.
     */
    private val scope = MainScope()

    @get:Rule
    val screens = Screens()

    @After
    fun stop() = scope.cancel()

    @Test
    fun eachListHoldsItsTypeAndAnArtistOpensOnHisProfile() {
        val lists = GlobalContext.get().get<ArtistListRepository>()
        // load waits until the first page has arrived; only the list half of the pair is kept.
        val artists = lists.getArtistList("artist", scope).load().first
        val users = lists.getArtistList("general", scope).load().first
        assertTrue(artists.isNotEmpty() && artists.all { it.type == "artist" })
        assertTrue(users.isNotEmpty() && users.all { it.type == "general" })

        val artist = artists.first()
        // getArtistDetail suspends, so runBlocking waits for it. The id is passed as the string
        // form of pix_id, and the same string is expected back in detail.data.artistId.
        val detail = runBlocking { GlobalContext.get().get<ArtistRepository>().getArtistDetail(artist.pix_id.toString()) }
        assertEquals(artist.pix_id.toString(), detail.data.artistId)
    }
}
