/*
 * Tests the Muzei art provider. After a category is put into the auto-wallpaper DAO, a load
 * request sent through the provider's call method makes it add artworks, which are read back with
 * a content query. The artworks must be exactly the category's non-VIP photos, matched by
 * persistent uri against each photo's path. Opening one artwork's stream must report a download of
 * its photo id to the test server.
 */
package com.dornetec.resplash.muzei

import android.content.ContentUris
import com.dornetec.resplash.Screens
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.data.autowallpaper.AutoWallpaperCategoryDao
import com.dornetec.resplash.data.autowallpaper.model.AutoWallpaperCategory
import com.dornetec.resplash.data.photo.PhotoService
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.initWorkManager
import com.dornetec.resplash.provider.ResplashMuzeiArtProvider
import com.dornetec.resplash.server.ResplashServer
import com.google.android.apps.muzei.api.provider.Artwork
import com.google.android.apps.muzei.api.provider.ProviderContract
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MuzeiArtSourceTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * The authority the provider is registered under for these tests and queried through.
     */
    private val authority = "com.dornetec.resplash.muzei"

    @get:Rule
    val screens = Screens()

    @Before
    fun setUp() {
        initWorkManager()
        // Registers the provider under that authority so that contentResolver calls reach it.
        Robolectric.setupContentProvider(ResplashMuzeiArtProvider::class.java, authority)
    }

    /**
     * Reads every artwork row of the provider's content uri. use closes the cursor, and
     * generateSequence stops at the first failed moveToNext.
     */
    private fun artworks(): List<Artwork> =
        context.contentResolver.query(ProviderContract.getContentUri(authority), null, null, null, null)!!.use { c ->
            generateSequence { if (c.moveToNext()) Artwork.fromCursor(c) else null }.toList()
        }

    /** Chooses the first category as the auto-wallpaper source, asks the art source to load: the artworks (once the free photos are in) and the category's photos. */
    private fun loadFirstCategory(): Pair<List<Artwork>, List<WallPhoto>> {
        val koin = GlobalContext.get()
        // Takes the first category the test server holds.
        val cid = ResplashServer.state.records.categories.first().id
        // Inserts the category straight into the DAO, with only an id and an added time of 1.
        koin.get<AutoWallpaperCategoryDao>().insert(AutoWallpaperCategory(cid, null, null, 1L))
        // The first ten new photos of that category from the service, with no type filter, form
        // the expected set.
        val categoryPhotos = runBlocking { koin.get<PhotoService>().getPhotos(null, cid, null, "new", 1, 10) }.photoList!!
        context.contentResolver.call(ProviderContract.getContentUri(authority),
            "com.google.android.apps.muzei.api.REQUEST_LOAD", null, null)
        // The provider adds artworks after the call returns, so the test polls until there are at
        // least as many as there are free photos.
        return awaitMain { artworks().takeIf { it.size >= categoryPhotos.count { p -> p.vip == 0 } } } to categoryPhotos
    }

    @Test
    fun aLoadRequestAddsTheChosenCategorysPhotosAndOpeningOneReportsTheDownload() {
        val (added, categoryPhotos) = loadFirstCategory()
        assertTrue(added.all { artwork -> categoryPhotos.any { it.path == artwork.persistentUri.toString() } })

        val artwork = added.first()
        // The photo id is the text after photo_id= in the artwork token.
        val photoId = artwork.token!!.substringAfter("photo_id=")
        // Opening and closing the artwork stream is enough; the server must then count exactly one
        // download for that photo id.
        context.contentResolver.openInputStream(ContentUris.withAppendedId(ProviderContract.getContentUri(authority), artwork.id))!!.close()
        assertEquals(1, awaitMain { ResplashServer.state.trackedDownloads[photoId] })
    }

    @Test
    fun aUserWhoIsNotVipGetsNoVipPhotos() {
        val (added, categoryPhotos) = loadFirstCategory()
        val (vip, free) = categoryPhotos.partition { it.vip == 1 }
        // The category must contain VIP photos, or the set comparison below would prove nothing
        // about filtering.
        assertTrue(vip.isNotEmpty())
        // The sets must be equal: every free photo appears and no VIP photo does.
        assertEquals(free.map { it.path }.toSet(), added.map { it.persistentUri.toString() }.toSet())
    }
}
