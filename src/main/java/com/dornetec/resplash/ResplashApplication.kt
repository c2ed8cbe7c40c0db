/*
 * Starts the app's process-wide services and keeps the signed-in user's state where any screen can
 * read it. onCreate stores the instance, restarts Koin with the four modules, then sets up the
 * file downloader. The companion's LiveData fields are shared across the app and start with no
 * value, except the VIP flag, which starts false.
 */
package com.dornetec.resplash

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.dornetec.resplash.data.user.model.UserInfo
import com.dornetec.resplash.di.coreModule
import com.dornetec.resplash.di.repositoryModule
import com.dornetec.resplash.di.serviceModule
import com.dornetec.resplash.di.viewModelModule
import com.liulishuo.filedownloader.FileDownloader
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class ResplashApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first, because reading instance before this assignment throws
        // UninitializedPropertyAccessException.
        instance = this
        // Clears any existing global Koin context, because startKoin rejects a second start in the
        // same process.
        stopKoin()
        startKoin {
            androidContext(this@ResplashApplication)
            modules(coreModule, serviceModule, repositoryModule, viewModelModule)
        }
        FileDownloader.setup(this)
    }

    companion object {
        lateinit var instance: ResplashApplication

        /** The signed-in user (null when signed out), its id, and whether the user is VIP (false until known). */
        val userInfoLiveData = MutableLiveData<UserInfo?>()
        val userIDLiveData = MutableLiveData<String?>()
        val userVIPLiveData = MutableLiveData(false)

        /** Set when the user asks for an update check himself (About), so its answer is shown even without update. */
        private var userCheckUpdate = false

        /**
         * A plain process-wide flag that nothing here resets; it keeps its value until this setter
         * is called again.
         */
        fun setUserCheckUpdate(check: Boolean) {
            userCheckUpdate = check
        }

        fun isUserCheckUpdate(): Boolean = userCheckUpdate
    }
}
