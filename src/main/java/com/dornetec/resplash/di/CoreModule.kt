/*
 * Registers the shared infrastructure as Koin singletons, each built on its first request: an
 * OkHttp client, a Moshi instance, Retrofit built over both, the Room database with its DAOs, and
 * the preferences repository.
 */
package com.dornetec.resplash.di

import androidx.room.Room
import com.dornetec.resplash.R
import com.dornetec.resplash.data.ResplashDatabase
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Koin: network (OkHttp, Moshi, Retrofit), database and preferences.
 * The API base URL is the system property "resplash.api.url" when set (tests, start command), else R.string.api_base_url.
 */
val coreModule = module {
    single { OkHttpClient.Builder().build() }
    single { Moshi.Builder().add(KotlinJsonAdapterFactory()).build() }
    single {
        // Scalars is added first, so String and Boolean replies are read as plain text, and Moshi
        // handles every other type. baseUrl throws unless its path ends in "/".
        Retrofit.Builder()
            .baseUrl(System.getProperty("resplash.api.url") ?: androidContext().getString(R.string.api_base_url))
            .client(get())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create(get()))
            .build()
    }
    single {
        // The file name fixes where the data persists; main-thread queries are allowed, so Room
        // does not throw when a DAO is called on the UI thread.
        Room.databaseBuilder(androidContext(), ResplashDatabase::class.java, "resplash.db")
            .allowMainThreadQueries()
            .build()
    }
    single { get<ResplashDatabase>().userPhotoDao() }
    single { get<ResplashDatabase>().likeVideoDao() }
    single { get<ResplashDatabase>().collectionVideoDao() }
    single { get<ResplashDatabase>().autoWallpaperArtistDao() }
    single { get<ResplashDatabase>().autoWallpaperCategoryDao() }
    single { SharedPreferencesRepository(androidContext()) }
}
