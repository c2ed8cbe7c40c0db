package com.dornetec.resplash.di

import org.koin.dsl.module

/** Koin: the view models. */
val viewModelModule = module {
}
