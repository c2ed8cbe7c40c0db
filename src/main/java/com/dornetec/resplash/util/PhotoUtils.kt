/*
 * Helper functions for wallpaper photos: they map a quality setting to an image URL and a hashed
 * file name, convert between WallPhoto and the stored UserPhoto and AutoWallpaperHistory rows,
 * insert ad marker items into loaded lists, and drive the download and set-wallpaper flows from a
 * BaseActivity or a Fragment. A download picks its URL and file name from the download quality,
 * then goes to DownloadManagerWrapper or to DownloadWorker depending on the downloader preference.
 * Setting a wallpaper first tries a file already saved under the wallpaper-quality name. Otherwise
 * it fetches the image through the activity's WallPhotoDetailViewModel, whose LiveData results are
 * observed on the activity's lifecycle.
 */
package com.dornetec.resplash.util

import android.Manifest
import android.animation.Animator
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.dornetec.resplash.R
import com.dornetec.resplash.ResplashApplication
import com.dornetec.resplash.data.artist.Artist
import com.dornetec.resplash.data.autowallpaper.model.AutoWallpaperHistory
import com.dornetec.resplash.data.photo.db.UserPhoto
import com.dornetec.resplash.data.photo.model.Photo
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.data.showcase.ShowCaseListDetail
import com.dornetec.resplash.data.video.VideoDetailBean
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.ui.photo.detail.WallPhotoDetailViewModel
import com.dornetec.resplash.util.download.DOWNLOADER_SYSTEM
import com.dornetec.resplash.util.download.DownloadAction
import com.dornetec.resplash.util.download.DownloadManagerWrapper
import com.dornetec.resplash.worker.DownloadWorker
import java.io.InputStream
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext

/**
 * Public category and list keys; the quality keys below stay private and are matched only inside
 * getPhotoUrl and getQualityPhotoUrl.
 */
const val RECOMMEND = "rec"
const val NEW = "new"
const val GENERAL = "general"
const val VERTICAL = "ve"
const val LANDSCAPE = "la"
const val HOT = "hot"
const val ARTIST = "artist"
const val UPDATE_APP_URL = "https://www.wallpaper-updates.example/comic/update/app"
private const val FULL = "full"
private const val RAW = "raw"
private const val REGULAR = "regular"
private const val SMALL = "small"
private const val THUMB = "thumb"

/**
 * Builds the name from the lowercased user name, with spaces turned into hyphens, followed by the
 * id: user name Blue Sky and id abc give blue-sky-abc.jpg. If user or its name is null, Kotlin's
 * nullable string concatenation puts the text null in front instead.
 */
fun Photo.getFileName() = user?.name?.lowercase()?.replace(" ", "-") + "-" + id + ".jpg"

fun getPhotoUrl(photo: Photo, quality: String?): String {
    // A null quality, or any value other than the five keys, falls back to the regular URL.
    return when (quality) {
        RAW -> photo.urls.raw
        FULL -> photo.urls.full
        REGULAR -> photo.urls.regular
        SMALL -> photo.urls.small
        THUMB -> photo.urls.thumb
        else -> photo.urls.regular
    }
}

/**
 * Only three keys have their own field: regular gives largeCover, small gives cover, and full,
 * raw, thumb, null or anything else give path. The !! after the when throws NullPointerException
 * if the picked field is null, rather than returning a null URL.
 */
fun getQualityPhotoUrl(photo: WallPhoto, quality: String?): String {
    return when (quality) {
        REGULAR -> photo.largeCover
        SMALL -> photo.cover
        FULL -> photo.path
        else -> photo.path
    }!!
}

fun getVideoPhotoUrl(path: String, width: Int?, height: Int?): String {
    // Swaps the fixed size segment for the requested one, so .../350x540.jpg with 720 and 1280
    // becomes .../720x1280.jpg. A path without that segment comes back unchanged, and a null width
    // or height is written as the text null.
    return path.replace("350x540", "${width}x${height}")
}

/**
 * 用 quality 对应图片链接的 MD5 命名图片文件
 */
fun getDownloadFileName(photo: WallPhoto, quality: String?): String {
    // The name depends only on the URL picked for this quality. The same photo saved at two
    // qualities therefore gets two names, and setWallpaper and downloadPhoto can rebuild the name
    // to test whether a file was already saved.
    val url = getQualityPhotoUrl(photo, quality)
    val md5 = TBKSignUtil.urlMd5Encode(url)
    return "$md5.jpg"
}

/**
 * after UserPhoto to WallPhoto
 */
fun userPhoto2WallPhoto(userPhoto: UserPhoto): WallPhoto {
    // The stored row keeps one image link, so cover fills cover, largeCover and the artist's head
    // image. The ad flag is false and vip is 0, since the same positions hold true and photo.vip
    // in the ad builders below.
    return WallPhoto(
        userPhoto.id,
        userPhoto.path,
        userPhoto.cover,
        userPhoto.cover,
        userPhoto.tag,
        userPhoto.width,
        userPhoto.height,
        userPhoto.size,
        userPhoto.likeCount,
        userPhoto.collectCount,
        userPhoto.downloadCount,
        userPhoto.shareCount,
        userPhoto.type,
        Artist(
            userPhoto.artist_id,
            userPhoto.username,
            userPhoto.cover,
            userPhoto.artist_type,
            null
        ),
        false,
        0
    )
}

/**
 * after AutoWallpaperHistory to WallPhoto
 */
fun autoPhoto2WallPhoto(autoWallpaperHistory: AutoWallpaperHistory): WallPhoto {
    // Same mapping as userPhoto2WallPhoto, but the id comes from photo_id, and the history's cover
    // is reused for largeCover.
    return WallPhoto(
        autoWallpaperHistory.photo_id,
        autoWallpaperHistory.path,
        autoWallpaperHistory.cover,
        autoWallpaperHistory.cover,
        autoWallpaperHistory.tag,
        autoWallpaperHistory.width,
        autoWallpaperHistory.height,
        autoWallpaperHistory.size,
        autoWallpaperHistory.likeCount,
        autoWallpaperHistory.collectCount,
        autoWallpaperHistory.downloadCount,
        autoWallpaperHistory.shareCount,
        autoWallpaperHistory.type,
        Artist(
            autoWallpaperHistory.artist_id,
            autoWallpaperHistory.username,
            autoWallpaperHistory.cover,
            autoWallpaperHistory.artist_type,
            null
        ),
        false,
        0
    )
}

/**
 * after WallPhoto to UserPhoto
 */
fun wallPhoto2UserPhoto(wallPhoto: WallPhoto, isLike: Boolean): UserPhoto {
    // The "_l" or "_c" suffix keeps the like and collect rows of one photo apart under different
    // keys. The type "like" or "collect" marks which kind the row is, status 1 that it is set.
    return UserPhoto(
        "${wallPhoto.id}${if (isLike) "_l" else "_c"}",
        wallPhoto.id,
        wallPhoto.path,
        wallPhoto.cover,
        wallPhoto.tag,
        wallPhoto.width,
        wallPhoto.height,
        wallPhoto.size,
        wallPhoto.likeCount,
        wallPhoto.collectCount,
        wallPhoto.downloadCount,
        wallPhoto.shareCount,
        System.currentTimeMillis(),
        if (isLike) "like" else "collect",
        1,
        wallPhoto.artist?.pix_id,
        wallPhoto.artist?.username,
        wallPhoto.artist?.image_head,
        wallPhoto.artist?.type
    )
}

/**
 * after WallPhoto to AutoWallpaperHistory
 */
fun wallPhoto2AutoWallpaperHistory(wallPhoto: WallPhoto): AutoWallpaperHistory {
    // Unlike wallPhoto2UserPhoto, largeCover keeps its own field and the row id is the plain photo
    // id; the current time stamps when the photo entered the history.
    return AutoWallpaperHistory(
        wallPhoto.id,
        wallPhoto.path,
        wallPhoto.cover,
        wallPhoto.largeCover,
        wallPhoto.tag,
        wallPhoto.width,
        wallPhoto.height,
        wallPhoto.size,
        wallPhoto.likeCount,
        wallPhoto.collectCount,
        wallPhoto.downloadCount,
        wallPhoto.shareCount,
        System.currentTimeMillis(),
        wallPhoto.type,
        wallPhoto.artist?.pix_id,
        wallPhoto.artist?.username,
        wallPhoto.artist?.image_head,
        wallPhoto.artist?.type
    )
}

fun downloadPhoto(url: String): ResponseBody? {
    // Builds a fresh client for each call and runs the request synchronously with execute. It
    // therefore blocks the calling thread, cannot run on Android's main thread, and throws
    // IOException on network failure. The caller owns the returned body and has to close it.
    val client = OkHttpClient()
    val request = Request.Builder()
        .url(url)
        .build()
    return client.newCall(request).execute().body
}


/**
 * 添加广告到list
 */
fun addADWallPhoto(list: List<WallPhoto>, perPage: Int) {
    // Inserts one ad marker only when the page came back full (at least perPage items) and the
    // remote ad config enables native express ads; a null config counts as ads off.
    val conf = getAdConfig()
    val showAd = conf?.nativeExpressAd?.showAd ?: false
    if (list.size >= perPage && showAd) {
        val photo = (list as? ArrayList<WallPhoto>)?.get(0)
        // The marker copies the first photo, id included, and differs from it only in the ad flag,
        // which is true.
        val tempData = WallPhoto(
            photo?.id!!,
            photo.path,
            photo.cover,
            photo.largeCover,
            photo.tag,
            photo.width,
            photo.height,
            photo.size,
            photo.likeCount,
            photo.collectCount,
            photo.downloadCount,
            photo.shareCount,
            photo.type,
            photo.artist,
            true,
            photo.vip
        )
        // Position 18 puts the ad after the first 18 photos of the page.
        list.add(18, tempData)
    }
}

/**
 * 添加广告到list
 */
fun addSimilarADWallPhoto(list: List<WallPhoto>) {
    val conf = getAdConfig()
    val showAd = conf?.nativeExpressAd?.showAd ?: false
    // The ad goes in at 12, so only into a list of at least 12.
    if (list.size >= 12 && showAd) {
        // As in addADWallPhoto, the marker is a copy of the first photo with the ad flag set.
        val photo = (list as? ArrayList<WallPhoto>)?.get(0)
        val tempData = WallPhoto(
            photo?.id!!,
            photo.path,
            photo.cover,
            photo.largeCover,
            photo.tag,
            photo.width,
            photo.height,
            photo.size,
            photo.likeCount,
            photo.collectCount,
            photo.downloadCount,
            photo.shareCount,
            photo.type,
            photo.artist,
            true,
            photo.vip
        )
        list.add(12, tempData)
    }
}

/**
 * 插入广告到showcase
 */
fun addADShowCasePhotos(list: List<WallPhoto>) {
    val conf = getAdConfig()
    val showAd = conf?.nativeExpressAd?.showAd ?: false
    // Unlike addADWallPhoto, there is no size gate before get(0), and each ad position is checked
    // on its own.
    if (showAd) {
        val photo = (list as? ArrayList<WallPhoto>)?.get(0)
        val tempData = WallPhoto(
            photo?.id!!,
            photo.path,
            photo.cover,
            photo.largeCover,
            photo.tag,
            photo.width,
            photo.height,
            photo.size,
            photo.likeCount,
            photo.collectCount,
            photo.downloadCount,
            photo.shareCount,
            photo.type,
            photo.artist,
            true,
            photo.vip
        )
        // Each add grows the list before the next check, so later checks see the grown size. For
        // example, 23 photos become 24 after the ad at 6, 25 after 12 and 26 after 18, and then
        // the ad at 24 also goes in: four ads in all. The same marker object sits at every
        // position.
        if (list.size >= 6) {
            list.add(6, tempData)
        }
        if (list.size >= 12) {
            list.add(12, tempData)
        }
        if (list.size >= 18) {
            list.add(18, tempData)
        }
        if (list.size >= 24) {
            list.add(24, tempData)
        }
    }
}

/**
 * 插入广告到showcase
 */
fun addADShowcase(list: List<ShowCaseListDetail>, perPage: Int) {
    val conf = getAdConfig()
    val showAd = conf?.nativeExpressAd?.showAd ?: false
    if (showAd) {
        // The marker is recognised by the text ad in its first and fourth fields, with the other
        // fields null; perPage is not read.
        val tempData = ShowCaseListDetail(
            "ad",
            null,
            null,
            "ad",
            null
        )
        // The first add changes the size seen by the second check: a list of 19 becomes 20 and so
        // also gets the ad at index 20, at its end.
        if (list.size >= 10) {
            (list as? ArrayList<ShowCaseListDetail>)?.add(10, tempData)
        }
        if (list.size >= 20) {
            (list as? ArrayList<ShowCaseListDetail>)?.add(20, tempData)
        }
    }
}

/**
 * 插入广告到artist列表
 */
fun addADArtist(list: List<Artist>, perPage: Int) {
    val conf = getAdConfig()
    val showAd = conf?.nativeExpressAd?.showAd ?: false
    if (showAd) {
        // An Artist with id 0, empty strings and an empty list serves as the ad marker; because of
        // the casts, nothing is added when the list is not an ArrayList.
        val tempData = Artist(
            0,
            "",
            "",
            "",
            mutableListOf()
        )
        if (list.size >= 10) {
            (list as? ArrayList<Artist>)?.add(10, tempData)
        }
        if (list.size >= 20) {
            (list as? ArrayList<Artist>)?.add(20, tempData)
        }
    }
}

/**
 * 插入广告到视频列表
 */
fun addADDrawVideo(
    list: List<VideoDetailBean>,
    perPage: Int
): List<VideoDetailBean> {
    // The result is the reversed list, and the ad marker is added to that list, not to the
    // caller's list.
    val newDrawVideos = list.reversed()
    val conf = getAdConfig()
    val showAd = conf?.nativeExpressAd?.showAd ?: false
    if (showAd) {
        // The marker copies the fields of the first item in the original order, which is the last
        // item of the reversed list, and takes the id ad.
        val bean = (list as? ArrayList<VideoDetailBean>)?.get(0)
        val tempData = VideoDetailBean(
            "ad",
            bean?.play,
            bean?.download,
            bean?.click,
            bean?.width,
            bean?.height,
            bean?.video,
            bean?.view_video,
            bean?.img,
            bean?.desc,
            bean?.atime,
            bean?.category,
            bean?.name
        )
        // The add happens only when the reversed copy is itself an ArrayList; otherwise the
        // reversed list is returned without an ad.
        if (newDrawVideos.size >= 18) {
            (newDrawVideos as? ArrayList<VideoDetailBean>)?.add(18, tempData)
        }
    }

    return newDrawVideos
}


fun BaseActivity.setWallpaper(photo: WallPhoto) {
    // The work is passed as the callback of TTADUtils.showDownloadADOrDonateDialog, together with
    // the photo's vip value and the tag wallpaper.
    TTADUtils.showDownloadADOrDonateDialog(this, photo.vip, "wallpaper") {
        toast("设置壁纸中...")
        val quality = sharedPreferencesRepository.wallpaperQuality
        // The name is built from wallpaperQuality, not downloadQuality, so only a file saved at
        // the wallpaper quality is reused.
        val fileName = getDownloadFileName(photo, quality)
        if (fileExists(fileName, sharedPreferencesRepository.downloader)) {
            val uri = getUriForPhoto(fileName,sharedPreferencesRepository.downloader)
            if (uri != null) {
                // Opening the saved file can throw if it was removed or cannot be read. Any
                // exception falls back to downloading the image, as do a missing file and a null
                // Uri.
                try {
                    applyWallpaperInputStream(contentResolver.openInputStream(uri))

                } catch (e: Exception) {
                    downloadWallpaper(photo)
                }
            } else {
                downloadWallpaper(photo)
            }
        } else {
            downloadWallpaper(photo)
        }
    }
}

/**
 * The animation view is optional here; realDownloadPhoto plays the animation only when one is
 * given.
 */
fun BaseActivity.downloadPhotoWithAnimation(photo: WallPhoto, animationView: LottieAnimationView? = null) {
    TTADUtils.showDownloadADOrDonateDialog(this, photo.vip, "download") {
        realDownloadPhoto(photo, animationView)
    }
}
fun BaseActivity.downloadPhoto(photo: WallPhoto, animationView: LottieAnimationView) {

    // Long-press download is a user setting, and when it is off the gesture does nothing. This
    // path skips the ad or donate dialog that downloadPhotoWithAnimation shows.
    if (!sharedPreferencesRepository.longPressDownload) {
        return
    }

    // 检查文件是否已存在
    val fileName = getDownloadFileName(photo, sharedPreferencesRepository.downloadQuality)
    if (fileExists(fileName,sharedPreferencesRepository.downloader)) {
        // 显示文件已存在的对话框，并提供下载选项
        showFileExistsDialog {
            realDownloadPhoto(photo, animationView)
        }
        return
    }

    // 文件不存在，直接下载
    realDownloadPhoto(photo, animationView)
}

/**
 * A long-press download from a photo list: the host activity's downloadPhoto when it is a
 * BaseActivity, else the same download here (the list asked about an existing file already).
 */
fun Fragment.downloadPhoto(photo: WallPhoto, animationView: LottieAnimationView) {
    val host = activity as? BaseActivity
    if (host != null) {
        host.downloadPhoto(photo, animationView)
        return
    }
    val context = context ?: return
    // Without the activity's repository, the preferences come straight from Koin's global
    // container.
    val prefs: SharedPreferencesRepository = GlobalContext.get().get()
    if (!prefs.longPressDownload || !context.hasWritePermission()) return
    // Without a BaseActivity there is no ad/donate dialog: a vip item stays VIP only.
    if (photo.vip == 1 && ResplashApplication.userVIPLiveData.value != true && !prefs.vip) {
        context.toast(R.string.vip_only_hint)
        return
    }
    val photoUrl = getQualityPhotoUrl(photo, prefs.downloadQuality)
    val fileName = getDownloadFileName(photo, prefs.downloadQuality)
    // Only the toast and the animation depend on the network check; the download is queued either
    // way.
    if (context.isNetwork) {
        context.toast(R.string.download_started)
        animateLongClickDownload(animationView)
    }
    // DOWNLOADER_SYSTEM selects DownloadManagerWrapper; any other value queues work with
    // DownloadWorker, which also gets the photo id.
    if (prefs.downloader == DOWNLOADER_SYSTEM) {
        GlobalContext.get().get<DownloadManagerWrapper>().downloadPhoto(photoUrl, fileName)
    } else {
        DownloadWorker.enqueueDownload(context, DownloadAction.DOWNLOAD, photoUrl, fileName, photo.id)
    }
}

fun animateLongClickDownload(animationView: LottieAnimationView) {
    // 显示下载动画
    animationView.visibility = View.VISIBLE
    animationView.playAnimation()

    // 设置动画监听器，在动画结束后隐藏动画视图
    animationView.addAnimatorListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
            animationView.removeAnimatorListener(this)
            animationView.visibility = View.GONE
        }
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    })
}



private fun BaseActivity.realDownloadPhoto( photo: WallPhoto, animationView: LottieAnimationView?) {
    // Without write permission, it asks once, then flips the activity's requestPermission flag
    // from 0 to 1, so later attempts show a toast instead of asking again. This call does not
    // retry the download after a grant.
    if (hasWritePermission()) {
        val photoUrl = getQualityPhotoUrl(photo, sharedPreferencesRepository.downloadQuality)

        // 生成保存的文件名
        val fileName = getDownloadFileName(photo, sharedPreferencesRepository.downloadQuality)

        // As in the fragment path, the network check gates only the feedback, not the download.
        if (isNetwork) {
            toast(R.string.download_started)
            // 显示下载动画
            if (animationView != null) {
                animateLongClickDownload(animationView)
            }
        }


        if (sharedPreferencesRepository.downloader == DOWNLOADER_SYSTEM) {
            // 使用系统下载器
            val downloadManager: DownloadManagerWrapper by inject()
            downloadManager.downloadPhoto(photoUrl, fileName)

        }else{
            DownloadWorker.enqueueDownload(this, DownloadAction.DOWNLOAD, photoUrl, fileName,photo.id)

        }


    } else if (requestPermission == 0) {
        requestPermission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
        requestPermission = 1
    } else {
        toast("应用没有获取到下载权限")
    }
}

/** The activity's photo detail view model: it fetches the photo and sets the wallpaper. */
private val BaseActivity.detailViewModel: WallPhotoDetailViewModel
    get() = getViewModel()

private fun BaseActivity.downloadWallpaper(photo: WallPhoto) {
    val url = getQualityPhotoUrl(photo, sharedPreferencesRepository.wallpaperQuality)

    // The LiveData is observed with the activity as lifecycle owner, so the stream is applied only
    // while the activity is active. Each value it emits, null included, goes to
    // applyWallpaperInputStream.
    detailViewModel.downloadLiveData(url).observe(this, { inputStream ->
        applyWallpaperInputStream(inputStream)
    })
}

/**
 * A null stream, or an exception thrown while starting the call, gives the failure toast; a
 * successful result also raises wallpaperPhotoCount by one.
 */
private fun BaseActivity.applyWallpaperInputStream(inputStream: InputStream?) {
    try {
        if (inputStream != null) {
            detailViewModel.setWallpaperLiveData(inputStream)
                .observe(this, { result ->
                    if (result) {
                        toast("设置壁纸完成")
                        sharedPreferencesRepository.wallpaperPhotoCount++
                    } else {
                        toast("设置壁纸失败")
                    }
                })
        } else {
            toast("设置壁纸失败")
        }
    } catch (e: Exception) {
        e.printStackTrace()
        toast("设置壁纸失败")
    }
}

private fun BaseActivity.applyWallpaperBitmap(uri: Uri) {
    var bitmap: Bitmap? = null
    try {
        // ImageDecoder exists from API 28; older devices use MediaStore.Images.Media.getBitmap.
        bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val source = ImageDecoder.createSource(contentResolver, uri)
            ImageDecoder.decodeBitmap(source)
        } else {
            MediaStore.Images.Media.getBitmap(contentResolver, uri)
        }

        detailViewModel.setWallpaperLiveData(bitmap!!)
            .observe(this, { result ->
                if (result) {
                    toast("设置壁纸完成")
                } else {
                    toast("设置壁纸失败")
                }
                // The bitmap is recycled only after the view model reports a result, so it stays
                // valid while the wallpaper is set; on an exception it is recycled in the catch
                // instead.
                bitmap.recycle()
            })
    } catch (e: Exception) {
        error("Error setting wallpaper", e)
        toast("设置壁纸失败")
        bitmap?.recycle()
    }
}
