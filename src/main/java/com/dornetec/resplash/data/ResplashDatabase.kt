/*
 * Declares the Room database behind every local DAO: six entity tables in one file, reached
 * through the DAO accessors that the core Koin module turns into singletons. Room generates the
 * implementation of the abstract class and of each accessor.
 */
package com.dornetec.resplash.data

import androidx.room.Database
import androidx.room.RoomDatabase
import com.dornetec.resplash.data.autowallpaper.AutoWallpaperArtistDao
import com.dornetec.resplash.data.autowallpaper.AutoWallpaperCategoryDao
import com.dornetec.resplash.data.autowallpaper.model.AutoWallpaperArtist
import com.dornetec.resplash.data.autowallpaper.model.AutoWallpaperCategory
import com.dornetec.resplash.data.autowallpaper.model.AutoWallpaperCollection
import com.dornetec.resplash.data.photo.db.UserPhoto
import com.dornetec.resplash.data.photo.db.UserPhotoDao
import com.dornetec.resplash.data.video.db.CollectionVideo
import com.dornetec.resplash.data.video.db.CollectionVideoDao
import com.dornetec.resplash.data.video.db.LikeVideo
import com.dornetec.resplash.data.video.db.LikeVideoDao

/**
 * The app's one local database: local likes/collections of photos and videos, and the auto-wallpaper choices.
 */
@Database(
  entities = [UserPhoto::class, LikeVideo::class, CollectionVideo::class,
    AutoWallpaperArtist::class, AutoWallpaperCategory::class, AutoWallpaperCollection::class],
  version = 1,
  exportSchema = false
)
/**
 * The version stays 1 and no schema is exported, so changing an entity without raising the version
 * and adding a migration makes Room fail on an existing database file.
 */
abstract class ResplashDatabase : RoomDatabase() {
  abstract fun userPhotoDao(): UserPhotoDao
  abstract fun likeVideoDao(): LikeVideoDao
  abstract fun collectionVideoDao(): CollectionVideoDao
  abstract fun autoWallpaperArtistDao(): AutoWallpaperArtistDao
  abstract fun autoWallpaperCategoryDao(): AutoWallpaperCategoryDao
}
