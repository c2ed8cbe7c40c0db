/*
 * Drives the video part of the app under Robolectric. Each test starts the main screen on its
 * Video tab through the Screens rule. It asks VideoService from the Koin container for the same
 * data directly, then compares that with what the paged lists, the category detail screen and the
 * full-screen pager show. Every wait is an awaitMain block that yields null, or false turned into
 * null by takeIf, until the expected state is reached, and its non-null value becomes the result.
 * The pager tests tap the first newest tile and open the recorded intent with screens.open, then
 * check the like and collection DAOs, the mute preference and ExoPlayer's lifecycle while
 * scrolling.
 */
package com.dornetec.resplash.video

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dornetec.resplash.R
import com.dornetec.resplash.Screens
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.page
import com.dornetec.resplash.tabPage
import com.dornetec.resplash.data.video.VideoService
import com.dornetec.resplash.data.video.db.CollectionVideoDao
import com.dornetec.resplash.data.video.db.LikeVideoDao
import com.dornetec.resplash.domain.BaseDataSourceFactory
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.ui.video.EXOVideoDetailListFragment
import com.dornetec.resplash.ui.video.HotVideoListFragment
import com.dornetec.resplash.ui.video.NewVideoListFragment
import com.dornetec.resplash.ui.video.VideoDetailListActivity
import com.dornetec.resplash.ui.video.VideoListFragment
import com.dornetec.resplash.ui.video.VideoViewModel
import com.dornetec.resplash.ui.video.category.HotVideoCategoryDetailFragment
import com.dornetec.resplash.ui.video.category.NewVideoCategoryDetailFragment
import com.dornetec.resplash.ui.video.category.VideoCategoryDetailActivity
import com.dornetec.resplash.ui.video.category.VideoCategoryListFragment
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.ui.PlayerView
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoTest {

    /**
     * A getter rather than a stored value, so the container is queried on each use inside a test,
     * not when the test class is constructed.
     */
    private val service get() = GlobalContext.get().get<VideoService>()

    @get:Rule
    val screens = Screens()

    /** The Video tab of the started app. */
    private fun videoTab() = screens.startMain(R.id.main_bottom_video_button)

    /** The ids the page shows once its first [size] videos have come. */
    private fun VideoListFragment.shown(size: Int): List<String?> =
        awaitMain { pagedListAdapter.currentList?.takeIf { it.size >= size } }.take(size).map { it.id }

    @Test
    fun newAndHotFeedsShowTheServersVideosEachPageReversed() {
        val activity = videoTab()
        // Fetches page 1 with PAGE_SIZE items straight from the service, giving the ids the tab's
        // first page is checked against.
        val newest = runBlocking { service.getNewVideoList(1, BaseDataSourceFactory.PAGE_SIZE) }.res!!.videowp!!.map { it.id }
        val hottest = runBlocking { service.getHotVideoList(1, BaseDataSourceFactory.PAGE_SIZE) }.res!!.videowp!!.map { it.id }
        // The tab must show the server's page in reverse: if the service lists ids a, b, c, the
        // list reads c, b, a.
        assertEquals(newest.reversed(), activity.tabPage<NewVideoListFragment>().shown(BaseDataSourceFactory.PAGE_SIZE))
        assertEquals(hottest.reversed(), activity.tabPage<HotVideoListFragment>().shown(BaseDataSourceFactory.PAGE_SIZE))
    }

    @Test
    fun aCategoryTappedInTheCategoryTabShowsOnlyItsVideos() {
        val main = videoTab()
        val list = main.tabPage<VideoCategoryListFragment>()
        // One request of 100 stands for the whole category list, which the tab must match in the
        // same order.
        val categories = runBlocking { service.getVideoCategoryList(1, 100) }
        assertEquals(categories.map { it.id }, awaitMain { list.pagedListAdapter.currentList?.takeIf { it.isNotEmpty() } }.map { it.id })
        // Taps the second row (adapter position 1), so categories[1] is the one the detail screen
        // must show; this needs at least two categories.
        awaitMain { list.binding.recyclerView.findViewHolderForAdapterPosition(1) }.itemView.performClick()
        // Robolectric only records the intent the click starts on the shadow activity and does not
        // launch it, so the test opens the detail activity itself with that intent.
        val activity = screens.open(VideoCategoryDetailActivity::class.java, shadowOf(main).nextStartedActivity)
        val cid = categories[1].id
        val newest = runBlocking { service.getNewCategoryVideoList(cid, 1, BaseDataSourceFactory.PAGE_SIZE) }.res!!.videowp!!
        // Cross-checks the server: the category feed must equal the newest 100 videos filtered by
        // that category id, in the same order.
        val all = runBlocking { service.getNewVideoList(1, 100) }.res!!.videowp!!
        assertEquals(all.filter { it.category == cid }.map { it.id }, newest.map { it.id })
        // The new tab shows the category's first page reversed, as the main new feed does.
        assertEquals(newest.map { it.id }.reversed(), activity.page<NewVideoCategoryDetailFragment>().shown(newest.size))
        // The hot tab is compared as a set, so only which videos appear is checked, not their
        // order.
        assertEquals(newest.map { it.id }.toSet(), activity.page<HotVideoCategoryDetailFragment>().shown(newest.size).toSet())
    }

    /** Opens the full-screen pager by tapping the first tile of the Video tab's newest feed; its first page. */
    private fun openPager(): android.view.View {
        val main = videoTab()
        val page = main.tabPage<NewVideoListFragment>()
        // Waits until the first page has arrived, so position 0 holds a loaded video before its
        // image is tapped.
        page.shown(BaseDataSourceFactory.PAGE_SIZE)
        awaitMain { page.binding.recyclerView.findViewHolderForAdapterPosition(0) }
            .itemView.findViewById<android.view.View>(R.id.photo_image_view).performClick()
        val intent = shadowOf(main).nextStartedActivity
        val pager = screens.open(VideoDetailListActivity::class.java, intent)
        // The pager's list sits in an EXOVideoDetailListFragment attached to the activity; the
        // first one found is used.
        val fragment = pager.supportFragmentManager.fragments.filterIsInstance<EXOVideoDetailListFragment>().first()
        // The returned view is page 0, the video that was tapped.
        return awaitMain { fragment.binding.recyclerView.findViewHolderForAdapterPosition(0) }.itemView
    }

    @Test
    fun likeAndCollectStoreTheVideoAndASecondTapRemovesIt() {
        val videoPage = openPager()
        // The page's tag is read as the video id, and the stored likes are compared with it below.
        val id = videoPage.tag as String
        val likes = GlobalContext.get().get<LikeVideoDao>()
        val collections = GlobalContext.get().get<CollectionVideoDao>()
        videoPage.findViewById<TextView>(R.id.tv_like).performClick()
        // Waits until the like table has rows, then requires exactly this one id, so a like stored
        // for another video fails.
        assertEquals(listOf(id), awaitMain { likes.getLikedVideos().map { it.id }.takeIf { it.isNotEmpty() } })
        videoPage.findViewById<TextView>(R.id.tv_like).performClick()
        // A second tap must empty the table; awaitMain returns only once isEmpty is true.
        awaitMain { likes.getLikedVideos().isEmpty().takeIf { it } }
        videoPage.findViewById<TextView>(R.id.tv_collect).performClick()
        // Collections are checked by count only: one row after the first tap, none after the
        // second.
        assertEquals(1, awaitMain { collections.getNumberOfCollectVideo().takeIf { it > 0 } })
        videoPage.findViewById<TextView>(R.id.tv_collect).performClick()
        awaitMain { (collections.getNumberOfCollectVideo() == 0).takeIf { it } }
    }

    @Test
    fun soundSwitchFlipsTheWallpaperMuteSettingAndItsLabel() {
        val prefs = GlobalContext.get().get<SharedPreferencesRepository>()
        val videoPage = openPager()
        val label = videoPage.findViewById<TextView>(R.id.tv_volume)
        // A fresh run starts with sound on: the label reads 有声壁纸 and the preference is false.
        assertEquals("有声壁纸", label.text)
        label.performClick()
        assertEquals("无声壁纸", label.text)
        assertEquals(true, prefs.videoWallpaperMute)
        // Tapping the icon instead of the label flips it back, so both views must drive the same
        // toggle and keep label and preference in step.
        videoPage.findViewById<android.view.View>(R.id.img_volume).performClick()
        assertEquals("有声壁纸", label.text)
        assertEquals(false, prefs.videoWallpaperMute)
    }

    /** The player of the pager's page [page], once it has one. */
    private fun playerOf(page: android.view.View) = awaitMain { page.findViewById<PlayerView>(R.id.video_view).player as SimpleExoPlayer? }

    @Test
    fun aSlightDragThatSettlesBackOnThePageKeepsItsOnePlayer() {
        val page = openPager()
        val player = playerOf(page)
        (page.parent as RecyclerView).smoothScrollBy(0, 10)
        // Advances the main looper by two seconds, so the smooth scroll and its settling finish
        // before the player is read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // assertSame requires the very same player object, not a new one built after the 10-pixel
        // drag.
        assertSame(player, playerOf(page))
    }

    @Test
    fun aJumpToAnotherPageReleasesTheLeftPagesPlayer() {
        val page = openPager()
        var released = false
        // The listener goes on page 0's player before the jump, so releasing that player sets
        // released.
        playerOf(page).addAnalyticsListener(object : AnalyticsListener {
            override fun onPlayerReleased(eventTime: AnalyticsListener.EventTime) { released = true }
        })
        val list = page.parent as RecyclerView
        // Jumps straight to position 2 without a smooth scroll.
        list.scrollToPosition(2)
        // Waits until page 2 has a player of its own, then for page 0's player to report its
        // release.
        playerOf(awaitMain { list.findViewHolderForAdapterPosition(2) }.itemView)
        awaitMain { released.takeIf { it } }
    }

    @Test
    fun insertingAVideoAnswersTheIdTheServerStoredItUnder() {
        // Takes a video the server already lists and changes only its id.
        val video = runBlocking { service.getNewVideoList(1, 1) }.res!!.videowp!!.first().copy(id = "mine-1")
        // insertVideo must answer the id the server stored the video under, which here is the id
        // that was sent.
        assertEquals("mine-1", runBlocking { GlobalContext.get().get<VideoViewModel>().insertVideo(video) })
    }
}
