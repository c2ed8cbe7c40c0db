/*
 * Runs the download and set-as-wallpaper actions end to end from the screens a user reaches: the
 * Home feed, the photo detail pager, its similar-photo list, the zoom screen and the video detail
 * list. Helpers open these screens as taps would, by calling the item callbacks and then launching
 * the intent Robolectric recorded. They also grant the storage permission. Each test compares the
 * outcome with the bytes the test server serves and the counters in SharedPreferencesRepository.
 * The outcome may be a saved file, a DownloadManager request, a WallpaperManager bitmap or a
 * preference value.
 */
package com.dornetec.resplash.download

import android.Manifest
import android.app.DownloadManager
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dornetec.resplash.R
import com.dornetec.resplash.Screen
import com.dornetec.resplash.Screens
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.data.video.VideoDetailBean
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.initWorkManager
import com.dornetec.resplash.server.ResplashServer
import com.dornetec.resplash.service.VideoWallpaper
import com.dornetec.resplash.tabPage
import com.dornetec.resplash.ui.main.MainNewPhotoFragment
import com.dornetec.resplash.ui.photo.WallPhotoAdapter
import com.dornetec.resplash.ui.photo.detail.DetailViewPagerFragment
import com.dornetec.resplash.ui.photo.detail.WallPhotoDetailViewPagerActivity
import com.dornetec.resplash.ui.photo.zoom.PhotoZoomActivity
import com.dornetec.resplash.ui.video.EXOVideoDetailListFragment
import com.dornetec.resplash.ui.video.NewVideoListFragment
import com.dornetec.resplash.ui.video.VideoDetailListActivity
import com.dornetec.resplash.util.download.DOWNLOADER_DEFAULT
import com.dornetec.resplash.util.download.DOWNLOADER_SYSTEM
import com.dornetec.resplash.util.getDownloadFileName
import com.dornetec.resplash.util.getQualityPhotoUrl
import com.dornetec.resplash.util.photoDirectory
import com.dornetec.resplash.util.videoFile
import java.io.File
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DownloadTest {

    private val app = RuntimeEnvironment.getApplication()
    @get:Rule
    val screens = Screens()
    private lateinit var prefs: SharedPreferencesRepository

    @Before
    fun setUp() {
        // WorkManager is set up before every test, ahead of reading Koin and opening any screen.
        initWorkManager()
        prefs = GlobalContext.get().get()
    }

    /**
     * Fetches a url with a separate OkHttp client, so the expected bytes come straight from the
     * test server rather than through the app.
     */
    private fun serverBytes(url: String) =
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }

    /** The detail page of the first free photo of the Home tab's newest feed, as a tap on its tile opens it. */
    private fun detailPage(): DetailViewPagerFragment {
        // The position is the first free, non-ad photo, and the photo there is the one tapped.
        val (feed, position) = homeFeed()
        val photo = feed.pagedListAdapter.currentList!![position]!!
        feed.itemEventCallback.onPhotoClick(photo, position)
        // Robolectric records the intent that onPhotoClick starts; screens.open launches that
        // intent as the pager activity.
        val pager = screens.open(WallPhotoDetailViewPagerActivity::class.java, shadowOf(feed.requireActivity()).nextStartedActivity)
        return awaitMain {
            // The pager may hold several pages. The wait ends at the fragment for the tapped photo
            // once its view exists.
            pager.supportFragmentManager.fragments.filterIsInstance<DetailViewPagerFragment>()
                .firstOrNull { it.photo.id == photo.id && it.view != null }
        }
    }

    /**
     * Clicks the view with the given id inside the detail fragment's own layout.
     */
    private fun DetailViewPagerFragment.click(id: Int) = requireView().findViewById<View>(id).performClick()

    /**
     * Waits, with the longer limit of 20000, for the latest toast whose text is not in skip, so
     * in-progress toasts are passed over.
     */
    private fun toastAfter(vararg skip: String) =
        awaitMain(20000) { ShadowToast.getTextOfLatestToast()?.takeIf { it !in skip } }

    /**
     * Where the default downloader writes a photo: the photo directory plus a file name derived
     * from the photo and the current download quality.
     */
    private fun savedFile(photo: WallPhoto) =
        File(photoDirectory(DOWNLOADER_DEFAULT), getDownloadFileName(photo, prefs.downloadQuality))

    @Test
    fun detailPageDownloadSavesTheServersPhotoUnderItsMd5Name() {
        val page = detailPage()
        page.click(R.id.download_button)
        assertEquals(app.getString(R.string.download_complete), toastAfter())
        // The saved file must hold exactly the bytes served at the photo's url for the chosen
        // quality, and the download counter becomes 1.
        assertArrayEquals(serverBytes(getQualityPhotoUrl(page.photo, prefs.downloadQuality)), savedFile(page.photo).readBytes())
        assertEquals(1, prefs.downloadPhotoCount)
    }

    /** The Home tab's newest feed as the app starts, and the position of its first free photo. */
    private fun homeFeed(): Pair<MainNewPhotoFragment, Int> {
        val page = screens.startMain().tabPage<MainNewPhotoFragment>()
        val photos = awaitMain { page.pagedListAdapter.currentList?.takeIf { it.isNotEmpty() } }
        // The write permission is granted after the feed has loaded and before any action that
        // saves.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return page to photos.indexOfFirst { it.vip == 0 && !it.isAd }
    }

    @Test
    fun longPressOnAHomeTileSavesTheServersPhoto() {
        val (page, i) = homeFeed()
        val photo = page.pagedListAdapter.currentList!![i]!!
        // The window is laid out so that the RecyclerView can create a view holder for position i.
        Screen.layout(page.requireActivity().window.decorView)
        val tile = awaitMain { page.binding.recyclerView.findViewHolderForAdapterPosition(i) }.itemView
        tile.findViewById<View>(R.id.photo_image_view).performLongClick()
        // the Home tab says nothing when it is done (only the detail screens listen): the file comes
        val expected = serverBytes(getQualityPhotoUrl(photo, prefs.downloadQuality))
        // No toast is awaited here. The test polls the file until its length equals the server's
        // byte count, and only then compares the content.
        awaitMain(20000) { savedFile(photo).takeIf { it.length() == expected.size.toLong() } }
        assertArrayEquals(expected, savedFile(photo).readBytes())
    }

    @Test
    fun longPressOnASimilarPhotoOfTheDetailPageSavesThatPhoto() {
        val page = detailPage()
        val list = page.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val similar = awaitMain { (list.adapter as WallPhotoAdapter).currentList?.takeIf { it.isNotEmpty() } }
        // Picks a free similar photo that differs from the page's own photo, so the check at the
        // end can tell the two downloads apart.
        val i = similar.indexOfFirst { it.id != page.photo.id && it.vip == 0 }
        // Layout is repeated on every poll because the similar list may bind after its data
        // arrives.
        val tile = awaitMain { Screen.layout(page.requireActivity().window.decorView); list.findViewHolderForAdapterPosition(i) }
        tile.itemView.findViewById<View>(R.id.photo_image_view).performLongClick()
        val expected = serverBytes(getQualityPhotoUrl(similar[i]!!, prefs.downloadQuality))
        awaitMain(20000) { savedFile(similar[i]!!).takeIf { it.length() == expected.size.toLong() } }
        assertArrayEquals(expected, savedFile(similar[i]!!).readBytes())
        // Only the long-pressed photo is saved; the detail page's own photo file must not exist.
        assertFalse(savedFile(page.photo).exists())
    }

    @Test
    fun zoomScreenOfAHomePhotoSetsItAsWallpaper() {
        val (page, i) = homeFeed()
        val photo = page.pagedListAdapter.currentList!![i]!!
        page.itemEventCallback.onPhotoClick(photo, i)
        val pager = screens.open(WallPhotoDetailViewPagerActivity::class.java, shadowOf(page.requireActivity()).nextStartedActivity)
        awaitMain {
            pager.supportFragmentManager.fragments.filterIsInstance<DetailViewPagerFragment>()
                .firstOrNull { it.photo.id == photo.id && it.view != null }
        }.click(R.id.photo_image_view)
        // Clicking the image starts the zoom activity as a recorded intent. Its class name is
        // checked before the intent is opened.
        val started = shadowOf(pager).nextStartedActivity
        assertEquals(PhotoZoomActivity::class.java.name, started.component!!.className)
        screens.open(PhotoZoomActivity::class.java, started).findViewById<View>(R.id.zoom_wallpaper_text).performClick()
        // The first toast text is skipped; the next toast must carry the expected text.
        // WallpaperManager must then hold a system bitmap, and the wallpaper counter must be 1.
        assertEquals("设置壁纸完成", toastAfter("设置壁纸中..."))
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM))
        assertEquals(1, prefs.wallpaperPhotoCount)
    }

    @Test
    fun detailPageDownloadThatTheServerRefusesSaysOops() {
        val page = detailPage()
        val url = getQualityPhotoUrl(page.photo, prefs.downloadQuality)
        // Only the path of this photo's url answers 404, so the other requests still succeed and
        // only the download fails.
        ResplashServer.override(url.toHttpUrl().encodedPath) { MockResponse().setResponseCode(404) }
        page.click(R.id.download_button)
        assertEquals(app.getString(R.string.oops), toastAfter())
        assertFalse(savedFile(page.photo).exists())
        // A failed download leaves no file and does not raise the download counter.
        assertEquals(0, prefs.downloadPhotoCount)
    }

    @Test
    fun systemDownloaderHandsThePhotoToDownloadManager() {
        // Switches to the system downloader before the page opens. commit writes synchronously, so
        // the setting is already in place when the download button runs.
        prefs.sharedPreferences.edit().putString(SharedPreferencesRepository.KEY_DOWNLOADER, DOWNLOADER_SYSTEM).commit()
        val page = detailPage()
        page.click(R.id.download_button)
        val manager = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // Waits until at least one request has been enqueued, then reads the request whose id is
        // the count minus one. Its uri must be the photo's quality url.
        val request = shadowOf(manager.getRequest(awaitMain { manager.requestCount.takeIf { it > 0 } } - 1L))
        assertEquals(getQualityPhotoUrl(page.photo, prefs.downloadQuality), request.uri.toString())
    }

    @Test
    fun detailPageSetAsWallpaperHandsTheServersPhotoToWallpaperManager() {
        detailPage().click(R.id.set_as_wallpaper_button)
        assertEquals("设置壁纸完成", toastAfter("设置壁纸中..."))
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM))
    }

    /** The pager page of the first free video of the Video tab's newest list, as a tap on its tile opens it. */
    private fun videoPage(): Pair<VideoDetailBean, View> {
        // Starts the main screen on the video tab and takes its newest-video list page.
        val feed = screens.startMain(R.id.main_bottom_video_button).tabPage<NewVideoListFragment>()
        val videos = awaitMain { feed.pagedListAdapter.currentList?.takeIf { it.isNotEmpty() } }
        // Skips VIP videos and ad rows, which carry the id "ad".
        val position = videos.indexOfFirst { it.vip == 0 && it.id != "ad" }
        val video = videos[position]!!
        feed.getItemEventCallback().onPhotoClick(video, position)
        val pager = screens.open(VideoDetailListActivity::class.java, shadowOf(feed.requireActivity()).nextStartedActivity)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val list = awaitMain {
            pager.supportFragmentManager.fragments.filterIsInstance<EXOVideoDetailListFragment>().firstOrNull()?.view
        }.findViewById<RecyclerView>(R.id.recycler_view)
        // The tapped video's row sits at VideoDetailListActivity.clickPosition. Layout is retried
        // until that view holder is bound.
        return video to awaitMain {
            Screen.layout(pager.window.decorView)
            list.findViewHolderForAdapterPosition(VideoDetailListActivity.clickPosition)?.itemView
        }
    }

    @Test
    fun videoPageDownloadStoresTheServersVideoAsIdMp4() {
        val (video, page) = videoPage()
        page.findViewById<View>(R.id.tv_download).performClick()
        assertEquals("下载完成", toastAfter())
        // The file named after the video id with .mp4 must match the bytes served at the video's
        // url.
        assertArrayEquals(serverBytes(video.video!!), videoFile("${video.id}.mp4").readBytes())
    }

    @Test
    fun videoPageSetAsWallpaperOpensTheChooserForVideoWallpaperWithTheMuteChoice() {
        val (video, page) = videoPage()
        // The volume label is read before the click to learn which mute choice the preference
        // should end up holding.
        val silent = page.findViewById<TextView>(R.id.tv_volume).text == "无声壁纸"
        page.findViewById<View>(R.id.set_as_wallpaper_button).performClick()
        // Waits for the next activity the application starts. It must be the live-wallpaper change
        // action naming VideoWallpaper as its component.
        val intent = awaitMain(20000) { shadowOf(app).nextStartedActivity }
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.action)
        assertEquals(VideoWallpaper::class.java.name,
            intent.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)!!.className)
        assertEquals(silent, prefs.videoWallpaperMute)
        // The preference key that VideoWallpaper reads must hold the file uri of the saved video.
        assertEquals(Uri.fromFile(videoFile("${video.id}.mp4")).toString(),
            prefs.sharedPreferences.getString(VideoWallpaper.KEY_VIDEO_URI, null))
    }
}
