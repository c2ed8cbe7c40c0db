/*
 * Room queries over collection_video_table: paged reads, insert-or-replace, deletes and counts,
 * including a per-id count observed as LiveData.
 */
package com.dornetec.resplash.data.video.db

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CollectionVideoDao {

    @Query("select * from collection_video_table")
    fun getCollectedVideo(): DataSource.Factory<Int, CollectionVideo>

    @Query("delete from collection_video_table where id = :id")
    fun deleteCollectedVideos(id: String)

    /**
     * REPLACE means inserting an existing id overwrites that row, so saving twice leaves one row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(video: CollectionVideo)

    @Query("delete from collection_video_table")
    fun deleteAllCollectedVideos()

    /**
     * Yields 0 or 1 because id is the primary key; the LiveData emits again when the table
     * changes.
     */
    @Query("SELECT COUNT(id) FROM collection_video_table WHERE id = :id")
    fun getCollectionVideoCountById(id: String): LiveData<Int>

    @Query("SELECT COUNT(*) FROM collection_video_table")
    fun getNumberOfCollectVideo(): Int

    @Query("SELECT * FROM collection_video_table ORDER BY RANDOM() LIMIT 1 OFFSET :offset")
    fun getRandomCollectVideo(offset: Int): CollectionVideo
}
