/*
 * Room access to the autowallpaperartist table, keyed by pix_id. The LiveData queries return
 * observable lists, ids and counts, and the plain-return queries run synchronously. The count and
 * offset pair lets a caller pick one row: read the count n, choose an offset from 0 to n-1, then
 * fetch that row's id.
 */
package com.dornetec.resplash.data.autowallpaper

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dornetec.resplash.data.autowallpaper.model.AutoWallpaperArtist

@Dao
interface AutoWallpaperArtistDao {

  @Query(value = "SELECT * FROM autowallpaperartist ORDER BY date_added ASC")
  fun getSelectedAutoWallpaperArtist(): LiveData<List<AutoWallpaperArtist>>

  @Query(value = "SELECT pix_id FROM autowallpaperartist")
  fun getSelectedAutoWallpaperArtistIds(): LiveData<List<Int>>

  @Query(value = "SELECT COUNT(*) FROM autowallpaperartist WHERE pix_id = :id")
  fun getCountById(id: Int): LiveData<Int>

  @Query(value = "DELETE FROM autowallpaperartist WHERE pix_id = :id")
  fun delete(id: Int)

  /**
   * REPLACE overwrites the existing row when the pix_id is already stored.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  fun insert(artist: AutoWallpaperArtist)

  @Query(value = "SELECT COUNT(*) FROM autowallpaperartist")
  fun getNumberOfAutoWallpaperArtistsLiveData(): LiveData<Int>

  @Query(value = "SELECT COUNT(*) FROM autowallpaperartist")
  fun getNumberOfAutoWallpaperArtists(): Int

  /**
   * Returns null when no row exists at the offset, for example offset 3 with three rows.
   */
  @Query(value = "SELECT pix_id FROM autowallpaperartist ORDER BY ROWID ASC LIMIT 1 OFFSET :offset")
  fun getRandomAutoWallpaperArtistId(offset: Int): Int?
}
