/*
 * Registers every screen's view model with Koin so a screen can get one by type. Each viewModel
 * block is a factory that Koin runs when a screen first asks for that view model, not when the
 * module loads. Each get() is resolved by the type of the constructor parameter in that position,
 * from the definitions in the other modules. Adding a constructor parameter therefore means adding
 * a get() in the same place.
 */
package com.dornetec.resplash.di

import com.dornetec.resplash.ui.artist.ArtistViewModel
import com.dornetec.resplash.ui.autowallpaper.artists.AutoWallpaperArtistViewModel
import com.dornetec.resplash.ui.autowallpaper.category.AutoWallpaperCategoryViewModel
import com.dornetec.resplash.ui.category.CategoryViewModel
import com.dornetec.resplash.ui.main.MainViewModel
import com.dornetec.resplash.ui.pay.PayViewModel
import com.dornetec.resplash.ui.photo.detail.WallPhotoDetailViewModel
import com.dornetec.resplash.ui.photo.tag.TagPhotoViewModel
import com.dornetec.resplash.ui.rank.RankViewModel
import com.dornetec.resplash.ui.search.SearchViewModel
import com.dornetec.resplash.ui.settings.SettingsViewModel
import com.dornetec.resplash.ui.showcase.detail.ShowCaseDetailViewModel
import com.dornetec.resplash.ui.ttad.ADConfigViewModel
import com.dornetec.resplash.ui.user.UserViewModel
import com.dornetec.resplash.ui.video.VideoViewModel
import com.dornetec.resplash.ui.video.category.VideoCategoryViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** Koin: the view models. */
val viewModelModule = module {
    viewModel { PayViewModel(get()) }
    viewModel { SettingsViewModel() }
    viewModel { ADConfigViewModel(get()) }
    // androidContext() here and androidApplication() for UserViewModel both need the Android
    // context registered when Koin was started. Without it, Koin fails when it creates these view
    // models.
    viewModel { WallPhotoDetailViewModel(get(), get(), get(), get(), androidContext()) }
    viewModel { MainViewModel(get(), get(), get(), get(), get()) }
    viewModel { CategoryViewModel(get(), get()) }
    viewModel { ArtistViewModel(get(), get(), get()) }
    viewModel { RankViewModel(get(), get()) }
    viewModel { SearchViewModel(get(), get(), get()) }
    viewModel { TagPhotoViewModel(get()) }
    viewModel { VideoCategoryViewModel(get(), get()) }
    viewModel { VideoViewModel(get()) }
    viewModel { ShowCaseDetailViewModel(get()) }
    viewModel { UserViewModel(get(), androidApplication()) }
    viewModel { AutoWallpaperArtistViewModel(get(), get(), get()) }
    viewModel { AutoWallpaperCategoryViewModel(get(), get(), get()) }
}
