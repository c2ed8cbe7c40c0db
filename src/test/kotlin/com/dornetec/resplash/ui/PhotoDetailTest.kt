package com.dornetec.resplash.ui

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import androidx.viewpager2.widget.ViewPager2
import com.dornetec.resplash.R
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.data.ResplashDatabase
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.server.ResplashServer
import com.dornetec.resplash.ui.main.MainNewPhotoFragment
import com.dornetec.resplash.ui.photo.WallPhotoAdapter
import com.dornetec.resplash.ui.photo.detail.DetailBottomNavigationDrawer
import com.dornetec.resplash.ui.photo.detail.DetailViewPagerFragment
import com.dornetec.resplash.ui.photo.detail.DuiPhotoDetailActivity
import com.dornetec.resplash.ui.photo.detail.WallPhotoDetailViewPagerActivity
import com.dornetec.resplash.ui.photo.zoom.PhotoZoomActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 4, 5 and 9: the photo detail pager, the single-photo screen with its sheet, the zoom screen. */
@RunWith(RobolectricTestRunner::class)
class PhotoDetailTest {

    @Before
    fun startServer() {
        ResplashServer.start()
    }

    @After
    fun stopServer() {
        closeHosts()
        ResplashServer.stop()
    }

    /** The newest portrait photos as the Home page shows them. */
    private fun feed(): Pair<MainNewPhotoFragment, List<WallPhoto>> {
        val page = hostInActivity(MainNewPhotoFragment.newInstance())
        return page to awaitMain { page.pagedListAdapter.currentList?.takeIf { it.size > 4 } }
    }

    private fun WallPhotoDetailViewPagerActivity.pageOf(photo: WallPhoto) = awaitMain {
        supportFragmentManager.fragments.filterIsInstance<DetailViewPagerFragment>()
            .firstOrNull { it.photo.id == photo.id && it.view != null }
    }

    @Test
    fun pagerOpenedAtPosition2_showsThatPhotosSizeAndTags_andSwipingShowsTheNext() {
        val (page, photos) = feed()
        page.itemEventCallback.onPhotoClick(photos[2], 2)
        val intent = shadowOf(page.requireActivity()).nextStartedActivity
        val pager = Robolectric.buildActivity(WallPhotoDetailViewPagerActivity::class.java, intent).setup().get()

        val shown = pager.pageOf(photos[2]).requireView()
        assertEquals("${photos[2].width}x${photos[2].height}",
            shown.findViewById<TextView>(R.id.width_height_count_text_view).text.toString())
        val tags = photos[2].tag!!.split(" ").filter { it.isNotEmpty() }
        assertEquals(tags.size, shown.findViewById<RecyclerView>(R.id.tag_recycler_view).adapter!!.itemCount)

        pager.findViewById<ViewPager2>(R.id.photo_detail_viewpager).currentItem = 3
        pager.pageOf(photos[3])
    }

    @Test
    fun similarPhotos_comeFromThePhotosCategory() {
        val (page, photos) = feed()
        page.itemEventCallback.onPhotoClick(photos[0], 0)
        val pager = Robolectric.buildActivity(WallPhotoDetailViewPagerActivity::class.java,
            shadowOf(page.requireActivity()).nextStartedActivity).setup().get()
        val similar = pager.pageOf(photos[0]).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val shown = awaitMain { (similar.adapter as? WallPhotoAdapter)?.currentList?.takeIf { it.isNotEmpty() } }
        assertEquals(serverIds("/comic/photo/similar?photo_id=${photos[0].id}&page=1&pageSize=24"), shown.map { it.id })
    }

    private fun openSheet(photo: WallPhoto): Pair<DuiPhotoDetailActivity, DetailBottomNavigationDrawer> {
        val intent = Intent(RuntimeEnvironment.getApplication(), DuiPhotoDetailActivity::class.java)
            .putExtra("extra_photo", photo).putExtra("extra_photo_id", photo.id)
        val activity = Robolectric.buildActivity(DuiPhotoDetailActivity::class.java, intent).setup().get()
        activity.findViewById<android.view.View>(R.id.photo_image_view).performClick()
        val sheet = awaitMain {
            activity.supportFragmentManager.fragments.filterIsInstance<DetailBottomNavigationDrawer>().firstOrNull { it.view != null }
        }
        return activity to sheet
    }

    @Test
    fun sheetLike_storesARowAndShowsLiked_andASecondTapRemovesIt() {
        val photo = feed().second[1]
        val (activity, sheet) = openSheet(photo)
        val db = GlobalContext.get().get<ResplashDatabase>().openHelper.readableDatabase
        fun likeRows() = db.query("SELECT COUNT(*) FROM UserPhoto WHERE did = ? AND type = 'like' AND status = 1",
            arrayOf("${photo.id}_l")).use { it.moveToFirst(); it.getInt(0) }
        val label = sheet.requireView().findViewById<TextView>(R.id.like_text_view)

        sheet.requireView().findViewById<android.view.View>(R.id.like_button).performClick()
        awaitMain { label.text.toString().takeIf { it == activity.getString(R.string.liked) } }
        assertEquals(1, likeRows())

        sheet.requireView().findViewById<android.view.View>(R.id.like_button).performClick()
        awaitMain { label.text.toString().takeIf { it == activity.getString(R.string.like) } }
        assertEquals(0, likeRows())
    }

    @Test
    fun sheetLargeImage_opensTheZoomScreenOnThatPhoto() {
        val photo = feed().second[1]
        val (activity, sheet) = openSheet(photo)
        sheet.requireView().findViewById<android.view.View>(R.id.large_button).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PhotoZoomActivity::class.java.name, started.component!!.className)
        assertEquals(photo.id, started.getParcelableExtra<WallPhoto>("extra_photo")!!.id)
    }
}
