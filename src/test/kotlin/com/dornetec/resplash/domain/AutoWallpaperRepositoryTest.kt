/*
 * Drives AutoWallpaperRepository through adding and removing categories and an artist, and watches
 * its LiveData views react. The views are the selected category ids, their count, whether category
 * "2" is in use, and the selected artist ids. Each view is observed with observeForever before the
 * change it should reflect, so every value Room pushes is recorded. The suspend add and remove
 * calls run in runBlocking, and awaitMain then polls until each expected value appears.
 */
package com.dornetec.resplash.domain

import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.data.autowallpaper.model.AutoWallpaperArtist
import com.dornetec.resplash.data.autowallpaper.model.AutoWallpaperCategory
import com.dornetec.resplash.domain.autowallpaper.AutoWallpaperRepository
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** The auto-wallpaper sources through the app's AutoWallpaperRepository and its Room database. */
@RunWith(RobolectricTestRunner::class)
class AutoWallpaperRepositoryTest {

    @Test
    fun addingAndRemovingSourcesUpdatesTheSelectedIdsAndCounts() {
        val repository = GlobalContext.get().get<AutoWallpaperRepository>()
        var ids: List<String>? = null
        var count: Int? = null
        var used: Boolean? = null
        // The observers go on before any insert. Each variable is written only by its observer, so
        // without them the values would stay null and every wait would time out.
        repository.getSelectedAutoWallpaperCategoryIds().observeForever { ids = it }
        repository.getNumberOfAutoWallpaperCategoryLiveData().observeForever { count = it }
        repository.isCategoryUsedForAutoWallpaper("2").observeForever { used = it }
        runBlocking {
            repository.addCategoryToAutoWallpaper(AutoWallpaperCategory("1", "风景", null, 1L))
            repository.addCategoryToAutoWallpaper(AutoWallpaperCategory("2", "动漫", null, 2L))
        }
        // The ids are sorted before comparing, so the order in which the query returns them does
        // not matter.
        awaitMain { ids?.takeIf { it.sorted() == listOf("1", "2") } }
        awaitMain { count?.takeIf { it == 2 } }
        awaitMain { used?.takeIf { it } }

        // Removing id "2" must leave only "1", drop the count from 2 to 1 and turn the used flag
        // for "2" to false.
        runBlocking { repository.removeCategoryFromAutoWallpaper("2") }
        awaitMain { ids?.takeIf { it == listOf("1") } }
        awaitMain { count?.takeIf { it == 1 } }
        awaitMain { used?.takeIf { !it } }

        var artistIds: List<Int>? = null
        repository.getSelectedAutoWallpaperArtistIds().observeForever { artistIds = it }
        // Artists follow the same pattern with Int ids: 7 is added, seen as the only id, then
        // removed, leaving an empty list.
        runBlocking { repository.addArtistToAutoWallpaper(AutoWallpaperArtist(7, date_added = 1L)) }
        awaitMain { artistIds?.takeIf { it == listOf(7) } }
        runBlocking { repository.removeArtistFromAutoWallpaper(7) }
        awaitMain { artistIds?.takeIf { it.isEmpty() } }
    }
}
