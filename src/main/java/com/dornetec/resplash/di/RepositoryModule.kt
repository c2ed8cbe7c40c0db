/*
 * Registers each repository as a Koin singleton. Every get() is resolved by the type of the
 * constructor parameter from the core and service modules, so a repository whose dependency is not
 * registered fails when it is first requested, not at startup.
 */
package com.dornetec.resplash.di

import com.dornetec.resplash.domain.artist.ArtistListRepository
import com.dornetec.resplash.domain.artist.ArtistRepository
import com.dornetec.resplash.domain.autowallpaper.AutoWallpaperRepository
import com.dornetec.resplash.domain.category.CategoryListRepository
import com.dornetec.resplash.domain.photo.PhotoRepository
import com.dornetec.resplash.domain.rank.RankListRepository
import com.dornetec.resplash.domain.search.artist.SearchArtistListRepository
import com.dornetec.resplash.domain.search.showcase.SearchShowCaseRepository
import com.dornetec.resplash.domain.showcase.ShowCaseRepository
import com.dornetec.resplash.domain.tbk.TBKRepository
import com.dornetec.resplash.domain.ttad.ADConfigRepository
import com.dornetec.resplash.domain.user.UserRepository
import com.dornetec.resplash.domain.video.VideoRepository
import com.dornetec.resplash.domain.video.category.VideoCategoryListRepository
import com.dornetec.resplash.util.download.DownloadManagerWrapper
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/** Koin: the repositories. */
val repositoryModule = module {
    // A single keeps one instance per Koin start, so every screen that asks for photo data shares
    // this repository.
    single { PhotoRepository(get()) }
    single { CategoryListRepository(get()) }
    single { ArtistListRepository(get()) }
    single { ArtistRepository(get()) }
    single { RankListRepository(get()) }
    single { SearchArtistListRepository(get()) }
    single { SearchShowCaseRepository(get()) }
    single { VideoCategoryListRepository(get()) }
    // Takes four dependencies, each resolved by its parameter type, so reordering the constructor
    // parameters needs no change here.
    single { VideoRepository(get(), get(), get(), get()) }
    single { AutoWallpaperRepository(get(), get()) }
    single { UserRepository(get()) }
    single { ADConfigRepository(get()) }
    // Receives the application context directly instead of a registered dependency.
    single { DownloadManagerWrapper(androidContext()) }
    single { ShowCaseRepository(get()) }
    single { TBKRepository(get()) }
}
