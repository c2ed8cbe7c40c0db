package com.dornetec.resplash

import android.app.Application
import com.dornetec.resplash.di.coreModule
import com.dornetec.resplash.di.repositoryModule
import com.dornetec.resplash.di.serviceModule
import com.dornetec.resplash.di.viewModelModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class ResplashApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        stopKoin()
        startKoin {
            androidContext(this@ResplashApplication)
            modules(coreModule, serviceModule, repositoryModule, viewModelModule)
        }
    }

    companion object {
        lateinit var instance: ResplashApplication
    }
}
