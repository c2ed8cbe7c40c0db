/*
 * Room queries over like_video_table: a paged factory and a plain list of all rows,
 * insert-or-replace, delete by id and a per-id count.
 */
package com.dornetec.resplash.data.video.db

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface LikeVideoDao {

    @Query("select * from like_video_table")
    fun getLikedVideo(): DataSource.Factory<Int, LikeVideo>

    @Query("select * from like_video_table")
    fun getLikedVideos(): List<LikeVideo>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(video: LikeVideo)

    /**
     * Returns the number of rows removed: 1 if the id was liked, 0 otherwise.
     */
    @Query("delete from like_video_table where id = :id")
    fun deleteLikedVideos(id: String): Int

    @Query("SELECT COUNT(id) FROM like_video_table WHERE id = :id")
    fun getLikeVideoCountById(id: String): LiveData<Int>
}
