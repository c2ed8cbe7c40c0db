/*
 * Reads, counts and deletes UserPhoto rows split by type ('collect' or 'like') and by height above
 * or below 1920. Only rows with status 1 are read or counted, while deletes ignore status. Paged
 * lists come back as DataSource.Factory, and per-did counts come back as LiveData, which Room
 * refreshes when the table changes.
 */
package com.dornetec.resplash.data.photo.db

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface UserPhotoDao {
    /**
     * A row whose did already exists is overwritten rather than duplicated.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(photo: UserPhoto)

    // Picks the vertical collected photo at the given position
    @Query("SELECT * FROM UserPhoto WHERE type = 'collect' and status = '1' and height > 1920 LIMIT 1 OFFSET :offset")
    fun getRandomCollectPhoto(offset: Int): UserPhoto?

    @Query("SELECT * FROM UserPhoto WHERE type = 'collect' and status = '1' ORDER BY width / ABS((height/1920) - width) desc")
    fun getVerticalUserCollectPhoto(): DataSource.Factory<Int, UserPhoto>

    @Query("SELECT COUNT(*) FROM UserPhoto WHERE did = :did and type = 'collect' and status = '1'")
    fun getUserCollectPhotoCountById(did: String): LiveData<Int>

    /**
     * Counts the same rows getRandomCollectPhoto steps through, so a valid offset runs from 0 to
     * this count minus one.
     */
    @Query("SELECT COUNT(*) FROM UserPhoto WHERE type = 'collect' and status = '1' and height > 1920")
    fun getVerticalUserCollectCount(): Int

    @Query("DELETE FROM UserPhoto WHERE did = :did  and type = 'collect'")
    fun deleteUserCollectPhotos(did: String)

    /**
     * A height of exactly 1920, or NULL, matches neither this nor the landscape delete, so such
     * rows survive both.
     */
    @Query("DELETE FROM UserPhoto WHERE  type = 'collect' and height > 1920")
    fun deleteVerticalUserCollectPhotos()

    /**
     * height/1920 is integer division: width 1080 and height 3840 give 1080/ABS(2-1080) =
     * 1080/1078 = 1. asc sorts this in the reverse order of the vertical query.
     */
    @Query("SELECT * FROM UserPhoto WHERE type = 'collect' and status = '1' ORDER BY width / ABS((height/1920) - width) asc")
    fun getLandscapeUserCollectPhoto(): DataSource.Factory<Int, UserPhoto>

    @Query("DELETE FROM UserPhoto WHERE  type = 'collect' and height < 1920")
    fun deleteLandscapeUserCollectPhotos()

    @Query("SELECT * FROM UserPhoto WHERE type = 'like' and status = '1' ORDER BY width / ABS((height/1920) - width) desc")
    fun getVerticalUserLikePhoto(): DataSource.Factory<Int, UserPhoto>

    @Query("SELECT COUNT(*) FROM UserPhoto WHERE did = :did and type = 'like' and status = '1'")
    fun getUserLikePhotoCountById(did: String): LiveData<Int>

    @Query("DELETE FROM UserPhoto WHERE did = :did  and type = 'like'")
    fun deleteUserLikePhotos(did: String)

    @Query("DELETE FROM UserPhoto WHERE  type = 'like' and height > 1920")
    fun deleteVerticalUserLikePhotos()

    @Query("SELECT * FROM UserPhoto WHERE type = 'like' and status = '1' ORDER BY width / ABS((height/1920) - width) asc")
    fun getLandscapeUserLikePhoto(): DataSource.Factory<Int, UserPhoto>

    /**
     * Uses the same 1920 boundary as deleteLandscapeUserCollectPhotos, applied to liked rows.
     */
    @Query("DELETE FROM UserPhoto WHERE  type = 'like' and height < 1920")
    fun deleteLandscapeUserLikePhotos()
}
