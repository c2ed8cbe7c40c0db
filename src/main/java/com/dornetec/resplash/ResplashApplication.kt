package com.dornetec.resplash

import android.app.Application

class ResplashApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: ResplashApplication
    }
}
