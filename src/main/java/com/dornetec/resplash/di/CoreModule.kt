package com.dornetec.resplash.di

import org.koin.dsl.module

/** Koin: network (OkHttp, Moshi, Retrofit), database and preferences. */
val coreModule = module {
}
