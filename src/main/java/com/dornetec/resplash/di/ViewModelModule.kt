package com.dornetec.resplash.di

import com.dornetec.resplash.ui.pay.PayViewModel
import com.dornetec.resplash.ui.photo.detail.WallPhotoDetailViewModel
import com.dornetec.resplash.ui.settings.SettingsViewModel
import com.dornetec.resplash.ui.ttad.ADConfigViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** Koin: the view models. */
val viewModelModule = module {
    viewModel { PayViewModel(get()) }
    viewModel { SettingsViewModel() }
    viewModel { ADConfigViewModel(get()) }
    viewModel { WallPhotoDetailViewModel(get(), get(), get(), get(), androidContext()) }
}
