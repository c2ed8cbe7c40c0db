package com.dornetec.resplash.di

import org.koin.dsl.module

/** Koin: the Retrofit services. */
val serviceModule = module {
}
