/*
 * Reads and edits the chosen auto-wallpaper artists and categories through two DAOs. The list, id
 * and count queries return LiveData that Room refreshes when the table changes, and the suspend
 * add and remove calls cause those refreshes.
 */
package com.dornetec.resplash.domain.autowallpaper

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.dornetec.resplash.data.autowallpaper.AutoWallpaperArtistDao
import com.dornetec.resplash.data.autowallpaper.AutoWallpaperCategoryDao
import com.dornetec.resplash.data.autowallpaper.model.AutoWallpaperArtist
import com.dornetec.resplash.data.autowallpaper.model.AutoWallpaperCategory

/**
 * The artists and categories chosen as auto-wallpaper sources, kept in Room. The DAO calls run on
 * the caller's thread, as VideoRepository's do.
 */
class AutoWallpaperRepository(
    private val artistDao: AutoWallpaperArtistDao,
    private val categoryDao: AutoWallpaperCategoryDao
) {

    fun getSelectedAutoWallpaperArtists(): LiveData<List<AutoWallpaperArtist>> =
        artistDao.getSelectedAutoWallpaperArtist()

    fun getSelectedAutoWallpaperArtistIds(): LiveData<List<Int>> =
        artistDao.getSelectedAutoWallpaperArtistIds()

    fun getNumberOfAutoWallpaperArtistsLiveData(): LiveData<Int> =
        artistDao.getNumberOfAutoWallpaperArtistsLiveData()

    /**
     * A count above zero means the artist is chosen: 0 gives false, and 1 or more gives true, so a
     * count of 2 still reads as chosen.
     */
    fun isArtistUsedForAutoWallpaper(id: Int): LiveData<Boolean> =
        artistDao.getCountById(id).map { it > 0 }

    suspend fun addArtistToAutoWallpaper(artist: AutoWallpaperArtist) {
        artistDao.insert(artist)
    }

    /**
     * Removal needs only the id. Artists are keyed by Int and categories by String, so each side
     * has its own add, remove and lookup methods.
     */
    suspend fun removeArtistFromAutoWallpaper(id: Int) {
        artistDao.delete(id)
    }

    fun getSelectedAutoWallpaperCategory(): LiveData<List<AutoWallpaperCategory>> =
        categoryDao.getSelectedAutoWallpaperCategory()

    fun getSelectedAutoWallpaperCategoryIds(): LiveData<List<String>> =
        categoryDao.getSelectedAutoWallpaperCategoryIds()

    fun getNumberOfAutoWallpaperCategoryLiveData(): LiveData<Int> =
        categoryDao.getNumberOfAutoWallpaperCategoryLiveData()

    /**
     * Same count-to-Boolean mapping as for artists, keyed by the category's String id.
     */
    fun isCategoryUsedForAutoWallpaper(id: String): LiveData<Boolean> =
        categoryDao.getCountById(id).map { it > 0 }

    suspend fun addCategoryToAutoWallpaper(category: AutoWallpaperCategory) {
        categoryDao.insert(category)
    }

    suspend fun removeCategoryFromAutoWallpaper(id: String) {
        categoryDao.delete(id)
    }
}
