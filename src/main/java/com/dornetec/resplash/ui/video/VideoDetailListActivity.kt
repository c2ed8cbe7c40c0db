/*
 * Shows the video detail screen full-bleed under a transparent status bar, with
 * EXOVideoDetailListFragment placed in the fl_photo_detail container. It also shows a one-time
 * intro dialog and requests a detail ad when the ad SDK is ready. The companion's videoList and
 * clickPosition live at class level, so every instance in the process shares them and reads the
 * last values stored.
 */
package com.dornetec.resplash.ui.video

import android.os.Bundle
import androidx.paging.PagedList
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.data.video.VideoDetailBean
import com.dornetec.resplash.databinding.ActivityVideoDetailRecycleBinding
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.util.TTADUtils
import com.dornetec.resplash.util.showVideoDetailDialog
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.gyf.immersionbar.ImmersionBar
import org.koin.androidx.viewmodel.ext.android.viewModel

class VideoDetailListActivity : BaseActivity(R.layout.activity_video_detail_recycle) {
    override val viewModel: VideoViewModel by viewModel()
    override val binding: ActivityVideoDetailRecycleBinding by viewBinding(CreateMethod.BIND)

    companion object {
        const val EXTRA_PHOTO = "extra_photo"
        var videoList: PagedList<VideoDetailBean>? = null
        var clickPosition: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // fitsSystemWindows(false) lets content draw behind the status bar. The settings take
        // effect only when init is called.
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarColor(R.color.transparent)
        immersionBar.fitsSystemWindows(false)
        immersionBar.init()

        // 使用Fragment进行切换
        if (savedInstanceState == null) {
            // Runs only on first creation. After recreation the fragment manager restores the
            // fragment itself, and replacing it here would swap it for a fresh instance.
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.fl_photo_detail, EXOVideoDetailListFragment())
            // Lets the commit proceed after the state has been saved. The replacement may then be
            // lost; after recreation the restored fragment stays.
            transaction.commitAllowingStateLoss()
        }

        if (!sharedPreferencesRepository.newVideoShow) {
            // The flag is written before the dialog opens, so the dialog shows only once even if
            // it is dismissed without action. Its callback does nothing.
            sharedPreferencesRepository.sharedPreferences.edit().putBoolean("new_video_show", true).apply()
            showVideoDetailDialog(this) { }
        }

        // When SDK initialisation has not succeeded, no detail ad is requested on this visit.
        if (TTAdSdk.isInitSuccess()) {
            TTADUtils.loadDetailAD(this, "video")
        }
    }

}
