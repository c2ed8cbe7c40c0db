/*
 * Installs a WorkManager built for the test application as the delegate that WorkManager's
 * instance lookups return, so code under test that schedules work finds one ready.
 */
package com.dornetec.resplash

import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import org.robolectric.RuntimeEnvironment

/**
 * Starts WorkManager for this test's application, as the startup provider does on a device (the
 * application info Robolectric gives has no process name, so the default process is named here).
 */
fun initWorkManager() {
    val app = RuntimeEnvironment.getApplication()
    val config = Configuration.Builder().setDefaultProcessName(app.packageName).build()
    // The task executor wraps the configuration's own executor, so queued work runs where that
    // configuration sends it.
    WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor)))
}
