/*
 * Shows one wallpaper photo full screen and lets the user download it, set it as the wallpaper,
 * open its artist or open a zoomed view. onCreate reads the photo from the intent and loads it
 * into the image view; a tap opens DetailBottomNavigationDrawer, whose button clicks come back
 * through callBack. Downloads go to either DownloadManagerWrapper or DownloadWorker, chosen by the
 * downloader preference, and the returned id or UUID is stored in the view model for
 * cancelDownload. Completion broadcasts are only received between onStart and onStop, where
 * handleDownloadIntent routes them. Setting a wallpaper goes through view model LiveData, fed
 * either a content stream or a decoded bitmap.
 */
package com.dornetec.resplash.ui.photo.detail

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.annotation.RequiresApi
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.WorkManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.airbnb.lottie.LottieAnimationView
import com.dornetec.resplash.R
import com.dornetec.resplash.data.artist.Artist
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.databinding.ActivityWallPhotoDetailBinding
import com.dornetec.resplash.ui.artist.ArtistDetailActivity
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.ui.photo.zoom.PhotoZoomActivity
import com.dornetec.resplash.util.error
import com.dornetec.resplash.util.doOnApplyWindowInsets
import com.dornetec.resplash.util.fileExists
import com.dornetec.resplash.util.getDownloadFileName
import com.dornetec.resplash.util.getQualityPhotoUrl
import com.dornetec.resplash.util.getUriForPhoto
import com.dornetec.resplash.util.hasWritePermission
import com.dornetec.resplash.util.isNetwork
import com.dornetec.resplash.util.loadDuiPhotoUrlWithThumbnail
import com.dornetec.resplash.util.registerReceiver
import com.dornetec.resplash.util.requestPermission
import com.dornetec.resplash.util.showFileExistsDialog
import com.dornetec.resplash.util.showSnackBar
import com.dornetec.resplash.util.toast
import com.dornetec.resplash.util.download.DownloadAction
import com.dornetec.resplash.util.download.DownloadManagerWrapper
import com.dornetec.resplash.util.download.STATUS_FAILED
import com.dornetec.resplash.util.download.STATUS_SUCCESSFUL
import com.dornetec.resplash.worker.DownloadWorker
import com.google.android.material.snackbar.Snackbar
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.InputStream

class DuiPhotoDetailActivity : BaseActivity(R.layout.activity_wall_photo_detail) {

    /**
     * Intent extra keys. Only EXTRA_PHOTO and EXTRA_PHOTO_ID are read here, and EXTRA_PHOTO is
     * reused to pass the photo on to PhotoZoomActivity and to the drawer's arguments.
     */
    companion object {
        const val EXTRA_PHOTO_ID = "extra_photo_id"
        const val EXTRA_PHOTO = "extra_photo"
        const val EXTRA_PHOTO_URL = "extra_photo_url"
        const val EXTRA_PHOTO_SEARCH = "extra_photo_search"
        const val EXTRA_PHOTO_SHOWCASE = "extra_photo_showcase"
    }

    override val viewModel: WallPhotoDetailViewModel by viewModel()
    /**
     * CreateMethod.BIND binds to the layout the activity has already set instead of inflating a
     * new one.
     */
    override val binding: ActivityWallPhotoDetailBinding by viewBinding(CreateMethod.BIND)
    private var id: String? = null
    /**
     * The callback methods use photo!!; they are only reached from the drawer, and the drawer is
     * only opened from setPhotoInfo, which runs only when photo is non-null.
     */
    var photo: WallPhoto? = null
    private var bottomDrawer: DetailBottomNavigationDrawer? = null
    /**
     * Read once when the activity is constructed, so a changed preference only applies to a new
     * activity instance.
     */
    private val longPressDownload = sharedPreferencesRepository.longPressDownload
    private var snackbar: Snackbar? = null
    /**
     * Set only by the stream-based wallpaper path. Once true, onSetWallpaperClick just repeats the
     * completion toast and returns. The bitmap path never sets it.
     */
    private var isSetWallpaperSuccess = false

    internal val callBack = object : DetailBottomNavigationDrawer.ViewOnClickCallBack {
        // Builds the file name for the current download quality and checks it under the current
        // downloader; an existing file needs confirmation in a dialog before downloadPhoto runs
        // again.
        override fun onDownloadClick() {
            val downloadFileName = getDownloadFileName(photo!!, sharedPreferencesRepository.downloadQuality)
            if (fileExists(downloadFileName, sharedPreferencesRepository.downloader)) {
                showFileExistsDialog { downloadPhoto(photo!!) }
            } else {
                downloadPhoto(photo!!)
            }
        }

        override fun onUserClick(artist: Artist) {
            val intent = Intent(this@DuiPhotoDetailActivity, ArtistDetailActivity::class.java)
            intent.putExtra("extra_artist", artist)
            startActivity(intent)
        }

        // Reuses a file already saved at wallpaper quality when a URI can be resolved for it;
        // otherwise downloadWallpaper fetches the photo. Without write permission only a
        // permission request is made, so the user has to click again after granting it.
        override fun onSetWallpaperClick() {
            if (isSetWallpaperSuccess) {
                toast("设置壁纸完成")
                return
            }
            toast("设置壁纸中...")
            val downloadFileName = getDownloadFileName(photo!!, sharedPreferencesRepository.wallpaperQuality)
            if (fileExists(downloadFileName, sharedPreferencesRepository.downloader)) {
                val uri =
                    getUriForPhoto(downloadFileName, sharedPreferencesRepository.downloader)
                if (uri != null) {
                    if (hasWritePermission())
                        applyWallpaperInputStream(
                            contentResolver.openInputStream(uri)
                        )
                    else requestPermission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode = 0)
                } else {
                    downloadWallpaper(photo!!)
                }
            } else {
                downloadWallpaper(photo!!)
            }
        }

        override fun onShowLargeImgClick() {
            val intent = Intent(this@DuiPhotoDetailActivity,PhotoZoomActivity::class.java)
            intent.putExtra(EXTRA_PHOTO, photo)
            startActivity(intent)
        }
    }

    /**
     * Without EXTRA_PHOTO_ID the activity finishes. With an id but no EXTRA_PHOTO, nothing is
     * loaded and no tap listener is installed. The system bars are then hidden through
     * ImmersionBar.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.photoImageView.doOnApplyWindowInsets { _, _, _ -> }
        photo = intent.getParcelableExtra(EXTRA_PHOTO)
        val photoIdIntent = intent.getStringExtra(EXTRA_PHOTO_ID)
        if (photoIdIntent != null) {
            id = photoIdIntent
            photo?.let { setPhotoInfo(it) }
        } else {
            finish()
        }
        ImmersionBar
            .with(this)
            .hideBar(BarHide.FLAG_HIDE_BAR).init()
    }

    private var downloadReceiver: BroadcastReceiver? = null

    /**
     * A fresh receiver is registered on every start, so download broadcasts that arrive while the
     * activity is stopped are not seen here.
     */
    override fun onStart() {
        super.onStart()
        downloadReceiver = registerReceiver(
            IntentFilter("com.dornetec.resplash.ACTION_DOWNLOAD_COMPLETE")
        ) { intent: Intent? ->
            intent?.let { handleDownloadIntent(it) }
        }
    }

    override fun onStop() {
        super.onStop()
        downloadReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_photo_detail, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Each known menu item runs its helper and consumes the event; any other id falls through to
     * the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_open_in_browser -> {
                openPhotoInBrowser()
                return true
            }
            R.id.action_show_description -> {
                showDescriptionDialog()
                return true
            }
            R.id.action_share -> {
                sharePhoto()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * largeCover and cover are both force-unwrapped, so a photo missing either one throws here.
     */
    private fun setPhotoInfo(photo: WallPhoto) {
        binding.photoImageView.loadDuiPhotoUrlWithThumbnail(
            photo.largeCover!!,
            photo.cover!!,
            "#ffffff"
        )
        binding.photoImageView.setOnClickListener {
            showBottomDrawer(photo)
        }
        if (longPressDownload) {
            // Returning true consumes the long press, so the tap listener that opens the drawer
            // does not also fire.
            binding.photoImageView.setOnLongClickListener {
                val downloadFileName = getDownloadFileName(photo, sharedPreferencesRepository.downloadQuality)
                if (fileExists(downloadFileName, sharedPreferencesRepository.downloader)) {
                    showFileExistsDialog { downloadPhoto(photo) }
                } else {
                    downloadPhoto(photo)
                }
                true
            }
        }
    }

    /**
     * Permission is checked first. The toast and check animation only appear when isNetwork is
     * true, but the download is queued either way. The system downloader yields an id and the
     * worker yields a UUID; cancelDownload reads whichever one matches the preference at the time
     * it runs.
     */
    fun downloadPhoto(photo: WallPhoto) {
        if (hasWritePermission()) {
            if (isNetwork) {
                toast(R.string.download_started)
                binding.checkAnimationView.animateLongClickDownload()
            }
            val url = getQualityPhotoUrl(photo, sharedPreferencesRepository.downloadQuality)
            val filename = getDownloadFileName(photo, sharedPreferencesRepository.downloadQuality)
            if (sharedPreferencesRepository.downloader == "system") {
                // Koin resolves the wrapper lazily, on first access inside this call.
                val downloadManager: DownloadManagerWrapper by inject()
                viewModel.setDownloadId(downloadManager.downloadPhoto(url, filename))
            } else {
                viewModel.setDownloadUUID(DownloadWorker.enqueueDownload(
                    applicationContext, downloadAction = DownloadAction.DOWNLOAD,
                    url = url, filename = filename, photoId = photo.id
                ))
            }
        } else requestPermission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode = 0)
    }

    // Shows the check animation once a long-press download has started
    private fun LottieAnimationView.animateLongClickDownload() {
        visibility = View.VISIBLE
        playAnimation()
        // A new listener is added on every call, and each one hides the view when the animation
        // ends.
        addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                visibility = View.GONE
            }
        })
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun downloadWallpaper(photo: WallPhoto) {
        // Each call adds another observer owned by this activity. Every value emitted is passed to
        // applyWallpaperInputStream, where a null stream gives the failure toast.
        val url = getQualityPhotoUrl(photo, sharedPreferencesRepository.downloadQuality)

        viewModel.downloadLiveData(url).observe(this) {
            applyWallpaperInputStream(it)
        }
    }

    private fun handleDownloadIntent(intent: Intent) {
        // The action extra selects the branch, and a missing or unknown action is ignored. The
        // status defaults to -1 when absent, and only STATUS_SUCCESSFUL and STATUS_FAILED are
        // acted on.
        when(intent.getSerializableExtra("com.dornetec.resplash.DATA_ACTION") as? DownloadAction) {
            DownloadAction.WALLPAPER -> {
                // Any current snackbar is cleared before a wallpaper result is shown.
                snackbar?.dismiss()
                when (intent.getIntExtra("com.dornetec.resplash.DOWNLOAD_STATUS", -1)) {
                    STATUS_SUCCESSFUL -> {
                        intent.getParcelableExtra<Uri>("com.dornetec.resplash.DATA_URI")?.let {
                            applyWallpaperBitmap(it)
                        }
                    }
                    STATUS_FAILED -> {
                        // The snackbar action is tied to set_as_wallpaper_button.
                        binding.coordinatorLayout.showSnackBar(
                            R.string.oops,
                            action = R.id.set_as_wallpaper_button
                        )
                    }
                }
            }
            DownloadAction.DOWNLOAD -> when (intent.getIntExtra("com.dornetec.resplash.DOWNLOAD_STATUS", -1)) {
                STATUS_SUCCESSFUL -> {
                    toast(R.string.download_complete)
                    // The downloaded-photo counter is only incremented on a successful download
                    // broadcast, not when the download starts.
                    sharedPreferencesRepository.downloadPhotoCount++
                }
                STATUS_FAILED -> toast(R.string.oops)
            }
            else -> { }
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun applyWallpaperInputStream(inputStream: InputStream?) {
        try {
            if (inputStream != null) {
                viewModel.setWallpaperLiveData(inputStream).observe(this) {
                    if (it) {
                        isSetWallpaperSuccess = true
                        toast("设置壁纸完成")
                        sharedPreferencesRepository.wallpaperPhotoCount++
                    } else {
                        toast("设置壁纸失败")
                    }
                }
            } else {
                toast("设置壁纸失败")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            toast("设置壁纸失败")
        }
    }

    /**
     * Decodes the URI with ImageDecoder on API 28 and above, and with
     * MediaStore.Images.Media.getBitmap below that.
     */
    private fun applyWallpaperBitmap(uri: Uri) {
        var bitmap: Bitmap? = null
        try {
            bitmap =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ImageDecoder.decodeBitmap(ImageDecoder.createSource(contentResolver, uri))
                } else {
                    MediaStore.Images.Media.getBitmap(contentResolver, uri)
                }
            viewModel.setWallpaperLiveData(bitmap).observe(this) {
                if (it) {
                    toast("设置壁纸完成")
                } else {
                    toast("设置壁纸失败")
                }
                // The bitmap is recycled once the view model reports, on both success and failure.
                bitmap.recycle()
            }
        } catch (e: Exception) {
            error("Error setting wallpaper",e)
            toast("设置壁纸失败")
            // Recycled here only if decoding had already produced a bitmap before the exception.
            bitmap?.recycle()
        }
    }

    /**
     * The downloader preference picks what is cancelled: the DownloadManagerWrapper id or the
     * WorkManager UUID. Nothing happens if the matching value is null.
     */
    private fun cancelDownload() {
        if (sharedPreferencesRepository.downloader == "system") {
            val downloadManager: DownloadManagerWrapper by inject()
            viewModel.downloadId?.let { downloadManager.cancelDownload(it) }
        } else {
            viewModel.downloadUUID?.let { WorkManager.getInstance(applicationContext).cancelWorkById(it) }
        }
    }

    private fun openPhotoInBrowser() {
    }

    private fun sharePhoto() {
    }

    private fun showDescriptionDialog() {
    }

    /**
     * Each tap builds a new drawer that carries callBack and the photo as its EXTRA_PHOTO
     * argument, replacing the previous drawer reference.
     */
    private fun showBottomDrawer(photo: WallPhoto) {
        try {
            bottomDrawer = DetailBottomNavigationDrawer(callBack)
            val bundle = Bundle()
            bundle.putParcelable(EXTRA_PHOTO, photo)
            bottomDrawer?.arguments = bundle
            bottomDrawer?.show(supportFragmentManager, DetailBottomNavigationDrawer.TAG)
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
