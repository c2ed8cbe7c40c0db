/*
 * Shows one photo full screen in a portrait layout and offers saving it or setting it as
 * wallpaper. The WallPhoto comes from the intent and is drawn into the zoom view, and tapping the
 * image closes the screen. Each action button first stores its choice in isDownload and then
 * requests write permission. The registered permission callback acts on that stored choice once
 * the user answers.
 */
package com.dornetec.resplash.ui.photo.zoom

import android.Manifest
import android.content.BroadcastReceiver
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.databinding.ActivityPhotoZoomBinding
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.ui.base.BaseViewModel
import com.dornetec.resplash.util.hasWritePermission
import com.dornetec.resplash.util.showRequestPermissionDialog
import com.dornetec.resplash.util.loadDuiPhotoUrlWithThumbnail
import com.dornetec.resplash.util.downloadPhotoWithAnimation
import com.dornetec.resplash.util.setWallpaper
import com.dornetec.resplash.util.toast
import com.gyf.immersionbar.ImmersionBar

class PhotoZoomActivity : BaseActivity(R.layout.activity_photo_zoom) {

    override val viewModel: BaseViewModel? = null

    override val binding: ActivityPhotoZoomBinding by viewBinding(CreateMethod.BIND)

    private var id: String? = null
    private var downloadReceiver: BroadcastReceiver? = null

    private lateinit var requestDownloadPermission: ActivityResultLauncher<String>
    private var isDownload = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Makes the status bar transparent without fitting system windows, so the image can extend
        // under it.
        ImmersionBar.with(this)
            .statusBarColor(R.color.transparent)
            .fitsSystemWindows(false)
            .init()

        val wallPhoto: WallPhoto? = intent.getParcelableExtra(EXTRA_PHOTO)
        // Without a photo or path, only the launcher registration below still runs, and nothing
        // ever launches it.
        if (wallPhoto == null || wallPhoto.path == null) {
            toast(R.string.oops)
            finish()
        } else {
            // The thumbnail is the cover, or the full path again when the cover is missing.
            binding.zoomImageView.loadDuiPhotoUrlWithThumbnail(wallPhoto.path, wallPhoto.cover ?: wallPhoto.path)

            binding.zoomImageView.setOnClickListener {
               finish()
            }

            binding.zoomSavePhotoText.setOnClickListener {
                // The flag is set before launching, and the result arrives asynchronously after
                // this handler returns.
                isDownload = true
                showRequestPermissionDialog(this)
                requestDownloadPermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }

            binding.zoomWallpaperText.setOnClickListener {
                isDownload = false
                showRequestPermissionDialog(this)
                requestDownloadPermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }

        // This registration must happen in onCreate; button taps come later, so the lateinit is
        // set by then. wallPhoto!! is non-null because only listeners wired in the non-null branch
        // can launch.
        requestDownloadPermission =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) {
                // Uses hasWritePermission rather than the granted result, and shows a fixed toast
                // if it is still missing.
                if (hasWritePermission()) {
                    if (isDownload) {
                        downloadPhotoWithAnimation(wallPhoto!!, binding.checkAnimationView)
                    } else {
                        setWallpaper(wallPhoto!!)
                    }
                } else {
                    toast("需要您先给下载权限哦！")
                }
            }
    }

    companion object {
        const val EXTRA_PHOTO_ID = "extra_photo_id"
        const val EXTRA_PHOTO = "extra_photo"
        const val EXTRA_PHOTO_URL = "extra_photo_url"
        const val EXTRA_PHOTO_COVER = "extra_photo_cover"
    }
}
