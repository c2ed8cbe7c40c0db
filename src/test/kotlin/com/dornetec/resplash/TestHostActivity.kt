package com.dornetec.resplash

import androidx.viewbinding.ViewBinding
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.dornetec.resplash.data.photo.PhotoService
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.ui.base.BaseViewModel
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment

/** A bare screen of the app (a BaseActivity) from which the tests call the ad and download helpers. */
class TestHostActivity : BaseActivity(android.R.layout.list_content) {
    override val viewModel: BaseViewModel? = null
    override val binding: ViewBinding get() = ViewBinding { window.decorView }
}

/** The first portrait photo of the server's newest list with the given vip flag. */
fun serverPhoto(vip: Int): WallPhoto = runBlocking {
    GlobalContext.get().get<PhotoService>().getPhotos(null, null, "ve", "new", 1, 100).photoList!!.first { it.vip == vip }
}

/**
 * Starts WorkManager for this test's application, as the startup provider does on a device (the
 * application info Robolectric gives has no process name, so the default process is named here).
 */
fun initWorkManager() {
    val app = RuntimeEnvironment.getApplication()
    val config = Configuration.Builder().setDefaultProcessName(app.packageName).build()
    WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor)))
}
