/*
 * Shows one photo full screen in a landscape layout and lets the user save it or set it as
 * wallpaper. onCreate reads a WallPhoto from the intent and loads it into the zoom view. Tapping
 * the image closes the screen, and each text button records the wanted action in isDownload before
 * asking for write permission. The permission callback then reads that flag to either download the
 * photo with an animation or set it as wallpaper.
 */
package com.dornetec.resplash.ui.photo.zoom

import android.Manifest
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.databinding.ActivityPhotoZoomLandscapeBinding
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.ui.base.BaseViewModel
import com.dornetec.resplash.util.hasWritePermission
import com.dornetec.resplash.util.showRequestPermissionDialog
import com.dornetec.resplash.util.loadDuiPhotoUrlWithThumbnail
import com.dornetec.resplash.util.downloadPhotoWithAnimation
import com.dornetec.resplash.util.setWallpaper
import com.dornetec.resplash.util.toast
import com.gyf.immersionbar.ImmersionBar

class LandscapePhotoZoomActivity : BaseActivity(R.layout.activity_photo_zoom_landscape) {

    /**
     * No view model is used; everything comes from the intent extra.
     */
    override val viewModel: BaseViewModel? = null

    override val binding: ActivityPhotoZoomLandscapeBinding by viewBinding(CreateMethod.BIND)
    private var id: String? = null

    private lateinit var requestDownloadPermission: ActivityResultLauncher<String>
    private var isDownload = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A transparent status bar that does not fit system windows lets the photo draw behind the
        // bar.
        ImmersionBar.with(this)
                .statusBarColor(R.color.transparent)
                .fitsSystemWindows(false)
                .init()

        val wallPhoto: WallPhoto? = intent.getParcelableExtra(EXTRA_PHOTO)
        // With no photo or path the screen finishes and no listener is set, so the permission
        // launcher is never launched.
        if (wallPhoto == null || wallPhoto.path == null) {
            toast(R.string.oops)
            finish()
        } else {
            // The cover is used as the thumbnail, falling back to the full path when it is null.
            binding.zoomImageView.loadDuiPhotoUrlWithThumbnail(wallPhoto.path, wallPhoto.cover ?: wallPhoto.path)

            binding.zoomImageView.setOnClickListener {
                finish()
            }

            binding.zoomSavePhotoText.setOnClickListener {
                showRequestPermissionDialog(this)
                requestDownloadPermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                isDownload = true
            }

            binding.zoomWallpaperText.setOnClickListener {
                showRequestPermissionDialog(this)
                requestDownloadPermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                isDownload = false
            }
        }

        // The launcher has to be registered during onCreate. The click handlers above only run
        // after this lateinit is assigned, and wallPhoto!! below holds because they exist only
        // when wallPhoto was non-null.
        requestDownloadPermission =
                registerForActivityResult(ActivityResultContracts.RequestPermission()) {
                    // The permission is checked again here instead of using the callback's granted
                    // value; a refusal shows a fixed toast.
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
