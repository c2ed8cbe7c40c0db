package com.dornetec.resplash.download

import android.app.DownloadManager
import android.app.WallpaperManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dornetec.resplash.R
import com.dornetec.resplash.TestHostActivity
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.initWorkManager
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.serverPhoto
import com.dornetec.resplash.server.ResplashServer
import com.dornetec.resplash.service.VideoWallpaper
import com.dornetec.resplash.data.video.VideoDetailBean
import com.dornetec.resplash.ui.widget.DonutProgress
import com.dornetec.resplash.util.download.ACTION_DOWNLOAD_COMPLETE
import com.dornetec.resplash.util.download.DOWNLOADER_DEFAULT
import com.dornetec.resplash.util.download.DOWNLOAD_STATUS
import com.dornetec.resplash.util.download.STATUS_FAILED
import com.dornetec.resplash.util.download.STATUS_SUCCESSFUL
import com.dornetec.resplash.util.download.startDownloadVideo
import com.dornetec.resplash.util.downloadPhotoWithAnimation
import com.dornetec.resplash.util.getDownloadFileName
import com.dornetec.resplash.util.getQualityPhotoUrl
import com.dornetec.resplash.util.photoDirectory
import com.dornetec.resplash.util.setWallpaper
import com.dornetec.resplash.util.videoFile
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DownloadTest {

    private lateinit var activity: TestHostActivity
    private lateinit var prefs: SharedPreferencesRepository
    private var status: Int? = null

    @Before
    fun setUp() {
        ResplashServer.start()
        initWorkManager()
        activity = Robolectric.buildActivity(TestHostActivity::class.java).setup().get()
        prefs = GlobalContext.get().get()
        LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                status = intent.getIntExtra(DOWNLOAD_STATUS, -1)
            }
        }, IntentFilter(ACTION_DOWNLOAD_COMPLETE))
    }

    @After
    fun tearDown() = ResplashServer.stop()

    private fun serverBytes(url: String) =
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }

    @Test
    fun downloadSavesTheServersPhotoUnderItsMd5Name() {
        val photo = serverPhoto(vip = 0)
        activity.downloadPhotoWithAnimation(photo)
        assertEquals(STATUS_SUCCESSFUL, awaitMain(20000) { status })
        val file = File(photoDirectory(DOWNLOADER_DEFAULT), getDownloadFileName(photo, prefs.downloadQuality))
        assertArrayEquals(serverBytes(getQualityPhotoUrl(photo, prefs.downloadQuality)), file.readBytes())
    }

    @Test
    fun failedDownloadReportsFailure() {
        val photo = serverPhoto(vip = 0).copy(path = ResplashServer.server!!.url("/media/missing").toString(),
            largeCover = ResplashServer.server!!.url("/media/missing").toString())
        ResplashServer.override("/media/missing") { okhttp3.mockwebserver.MockResponse().setResponseCode(404) }
        activity.downloadPhotoWithAnimation(photo)
        assertEquals(STATUS_FAILED, awaitMain(20000) { status })
        assertFalse(File(photoDirectory(DOWNLOADER_DEFAULT), getDownloadFileName(photo, prefs.downloadQuality)).exists())
    }

    @Test
    fun systemDownloaderHandsThePhotoToDownloadManager() {
        prefs.sharedPreferences.edit().putString(SharedPreferencesRepository.KEY_DOWNLOADER, "system").commit()
        val photo = serverPhoto(vip = 0)
        activity.downloadPhotoWithAnimation(photo)
        val manager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        val request = shadowOf(manager.getRequest(manager.requestCount - 1L))
        assertEquals(getQualityPhotoUrl(photo, prefs.downloadQuality), request.uri.toString())
    }

    @Test
    fun setWallpaperHandsTheServersPhotoToWallpaperManager() {
        val photo = serverPhoto(vip = 0)
        activity.setWallpaper(photo)
        assertEquals("设置壁纸完成", awaitMain(20000) { ShadowToast.getTextOfLatestToast()?.takeIf { it != "设置壁纸中..." } })
        val bitmap = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM)
        assertNotNull(bitmap)
    }

    private fun serverVideo() = VideoDetailBean("v001", 0, 0, 0, 720, 1280,
        ResplashServer.server!!.url("/media/video/v001.mp4").toString(), null, null, null, null, null, null, 0)

    @Test
    fun videoDownloadStoresIdMp4() {
        val video = serverVideo()
        startDownloadVideo(video, activity, DonutProgress(activity), false, false, prefs, null)
        assertEquals("下载完成", awaitMain(20000) { ShadowToast.getTextOfLatestToast() })
        assertArrayEquals(serverBytes(video.video!!), videoFile("v001.mp4").readBytes())
    }

    @Test
    fun videoWallpaperOpensTheChooserForVideoWallpaperWithTheMuteChoice() {
        startDownloadVideo(serverVideo(), activity, DonutProgress(activity), true, true, prefs, null)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val intent = awaitMain(20000) { app.nextStartedActivity }
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.action)
        assertEquals(VideoWallpaper::class.java.name,
            intent.getParcelableExtra<android.content.ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)!!.className)
        assertEquals(true, prefs.videoWallpaperMute)
    }
}
