/*
 * Checks the like-video DAO of the Room database. A LiveData count for one id follows an insert
 * and a delete. The delete call returns how many rows it removed, so deleting the same id a second
 * time returns 0.
 */
package com.dornetec.resplash.data

import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.data.video.db.LikeVideo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResplashDatabaseTest {
    /**
     * Each test instance gets a fresh in-memory database. Main-thread queries are allowed because
     * the test calls the DAO directly on its own thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), ResplashDatabase::class.java)
        .allowMainThreadQueries().build()

    @After
    fun close() = db.close()

    @Test
    fun likedVideoIsCountedUntilDeleted() {
        val dao = db.likeVideoDao()
        val count = dao.getLikeVideoCountById("v1")
        var seen: Int? = null
        // The observer is attached before the insert, so the LiveData is active and records each
        // new count into seen as Room pushes it.
        count.observeForever { seen = it }
        dao.insert(LikeVideo(id = "v1", name = "sea"))
        // awaitMain polls until seen reaches 1; the delete must then report one removed row and
        // drive the count back to 0.
        awaitMain { seen?.takeIf { it == 1 } }
        assertEquals(1, dao.deleteLikedVideos("v1"))
        awaitMain { seen?.takeIf { it == 0 } }
        assertEquals(0, dao.deleteLikedVideos("v1"))
    }
}
