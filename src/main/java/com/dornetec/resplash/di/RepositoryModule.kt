package com.dornetec.resplash.di

import org.koin.dsl.module

/** Koin: the repositories. */
val repositoryModule = module {
}
