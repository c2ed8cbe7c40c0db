/*
 * Gives every activity the inflated layout, an abstract binding and view model, the injected
 * settings repository, and two fields other helpers read and write.
 */
package com.dornetec.resplash.ui.base

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.dornetec.resplash.domain.SharedPreferencesRepository
import org.koin.android.ext.android.inject

/**
 * The app's activities: the layout [layoutId], its [binding], the screen's [viewModel] (null where none),
 * the settings; [requestPermission] (0 until the write permission was asked) and [fullScreenVideoAd] (the ad
 * shown last) are kept for the download and ad helpers.
 */
abstract class BaseActivity(@LayoutRes layoutId: Int) : AppCompatActivity(layoutId) {

    abstract val viewModel: BaseViewModel?

    abstract val binding: ViewBinding

    /**
     * Koin resolves it on first read, not when the activity is constructed.
     */
    val sharedPreferencesRepository: SharedPreferencesRepository by inject()

    var requestPermission = 0

    var fullScreenVideoAd: Any? = null
}
