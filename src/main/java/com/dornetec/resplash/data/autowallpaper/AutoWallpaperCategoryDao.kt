/*
 * Room access to the autowallpapercategory table, addressed by the string category_id. It offers
 * observable LiveData lists, ids and counts, along with synchronous count and delete calls. A
 * caller can pick one category by reading the synchronous count n and passing an offset from 0 to
 * n-1 to the ROWID-ordered lookup.
 */
package com.dornetec.resplash.data.autowallpaper

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dornetec.resplash.data.autowallpaper.model.AutoWallpaperCategory

@Dao
interface AutoWallpaperCategoryDao {

  /**
   * Oldest additions come first; in SQLite, rows with a null date_added sort before all others in
   * ascending order.
   */
  @Query(value = "SELECT * FROM autowallpapercategory ORDER BY date_added ASC")
  fun getSelectedAutoWallpaperCategory(): LiveData<List<AutoWallpaperCategory>>

  @Query(value = "SELECT category_id FROM autowallpapercategory")
  fun getSelectedAutoWallpaperCategoryIds(): LiveData<List<String>>

  @Query(value = "SELECT COUNT(*) FROM autowallpapercategory WHERE category_id = :id")
  fun getCountById(id: String): LiveData<Int>

  @Query(value = "DELETE FROM autowallpapercategory WHERE category_id = :id")
  fun delete(id: String)

  /**
   * REPLACE swaps in the new row when one conflicts on a unique key.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  fun insert(category: AutoWallpaperCategory)

  @Query(value = "SELECT COUNT(*) FROM autowallpapercategory")
  fun getNumberOfAutoWallpaperCategoryLiveData(): LiveData<Int>

  @Query(value = "SELECT COUNT(*) FROM autowallpapercategory")
  fun getNumberOfAutoWallpaperCategory(): Int

  @Query(value = "SELECT category_id FROM autowallpapercategory ORDER BY ROWID ASC LIMIT 1 OFFSET :offset")
  fun getRandomAutoWallpaperCategoryId(offset: Int): String
}
