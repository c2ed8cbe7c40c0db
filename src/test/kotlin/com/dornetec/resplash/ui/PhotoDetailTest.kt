/*
 * Opens the photo detail screens the way taps do and checks what they show. feed starts Home and
 * waits for more than four photos. A tap through itemEventCallback records an intent that
 * screens.open turns into WallPhotoDetailViewPagerActivity, and pageOf finds the pager fragment
 * for a given photo once its view exists. openSheet instead reaches DuiPhotoDetailActivity from a
 * rank preview on Discovery and taps the image to open DetailBottomNavigationDrawer. It returns
 * the photo, activity and sheet for the like and zoom tests. The like test reads the UserPhoto
 * table straight from the app database to confirm that rows change along with the label.
 */
package com.dornetec.resplash.ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dornetec.resplash.R
import com.dornetec.resplash.Screens
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.data.ResplashDatabase
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.tabPage
import com.dornetec.resplash.ui.main.MainNewPhotoFragment
import com.dornetec.resplash.ui.photo.WallPhotoAdapter
import com.dornetec.resplash.ui.photo.detail.DetailBottomNavigationDrawer
import com.dornetec.resplash.ui.photo.detail.DetailViewPagerFragment
import com.dornetec.resplash.ui.photo.detail.DuiPhotoDetailActivity
import com.dornetec.resplash.ui.photo.detail.WallPhotoDetailViewPagerActivity
import com.dornetec.resplash.ui.photo.zoom.PhotoZoomActivity
import com.dornetec.resplash.ui.rank.RankListFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The photo detail pager, the single-photo screen with its sheet, the zoom screen, opened from the app's tabs. */
@RunWith(RobolectricTestRunner::class)
class PhotoDetailTest {

    @get:Rule
    val screens = Screens()

    /** The newest portrait photos as the Home tab shows them. */
    private fun feed(): Pair<MainNewPhotoFragment, List<WallPhoto>> {
        val page = screens.startMain().tabPage<MainNewPhotoFragment>()
        // More than four photos are required, so indices 2 and 3 used below exist and the pager
        // has a next page to swipe to.
        return page to awaitMain { page.pagedListAdapter.currentList?.takeIf { it.size > 4 } }
    }

    /**
     * The pager keeps fragments for nearby pages; matching by photo id and a non-null view picks
     * the created page for that photo, and awaitMain waits until one exists.
     */
    private fun WallPhotoDetailViewPagerActivity.pageOf(photo: WallPhoto) = awaitMain {
        supportFragmentManager.fragments.filterIsInstance<DetailViewPagerFragment>()
            .firstOrNull { it.photo.id == photo.id && it.view != null }
    }

    @Test
    fun pagerOpenedAtPosition2_showsThatPhotosSizeAndTags_andSwipingShowsTheNext() {
        val (page, photos) = feed()
        page.itemEventCallback.onPhotoClick(photos[2], 2)
        val intent = shadowOf(page.requireActivity()).nextStartedActivity
        val pager = screens.open(WallPhotoDetailViewPagerActivity::class.java, intent)

        val shown = pager.pageOf(photos[2]).requireView()
        // The size label is width, then "x", then height, for example 1080x1920 for a photo 1080
        // wide and 1920 high.
        assertEquals("${photos[2].width}x${photos[2].height}",
            shown.findViewById<TextView>(R.id.width_height_count_text_view).text.toString())
        // The tag string is split on single spaces and empty pieces are dropped, so "a  b" with
        // two spaces counts as 2 tags.
        val tags = photos[2].tag!!.split(" ").filter { it.isNotEmpty() }
        assertEquals(tags.size, shown.findViewById<RecyclerView>(R.id.tag_recycler_view).adapter!!.itemCount)

        // Moves the pager to position 3; pageOf then waits until photo 3's page has a view, and
        // this wait is the swipe's assertion.
        pager.findViewById<ViewPager2>(R.id.photo_detail_viewpager).currentItem = 3
        pager.pageOf(photos[3])
    }

    @Test
    fun similarPhotos_comeFromThePhotosCategory() {
        val (page, photos) = feed()
        page.itemEventCallback.onPhotoClick(photos[0], 0)
        val pager = screens.open(WallPhotoDetailViewPagerActivity::class.java, shadowOf(page.requireActivity()).nextStartedActivity)
        val similar = pager.pageOf(photos[0]).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val shown = awaitMain { (similar.adapter as? WallPhotoAdapter)?.currentList?.takeIf { it.isNotEmpty() } }
        // The similar list must match the similar endpoint for photo 0's id, in server order.
        assertEquals(serverIds("/comic/photo/similar?photo_id=${photos[0].id}&page=1&pageSize=24"), shown.map { it.id })
    }

    /** The single-photo screen as a tap on a rank's preview (Discovery tab) opens it, with its sheet open. */
    private fun openSheet(): Triple<WallPhoto, DuiPhotoDetailActivity, DetailBottomNavigationDrawer> {
        val ranks = screens.startMain(R.id.main_bottom_artist_button).tabPage<RankListFragment>()
        // Takes index 1 of the first rank's photos, so that rank needs at least two.
        val photo = awaitMain { ranks.pagedListAdapter.currentList?.firstOrNull() }.photos[1]
        ranks.itemEventCallback.onRankImgClick(photo)
        val activity = screens.open(DuiPhotoDetailActivity::class.java, shadowOf(ranks.requireActivity()).nextStartedActivity)
        // Tapping the large image is what opens the sheet; the wait below finds it once its view
        // is created.
        activity.findViewById<android.view.View>(R.id.photo_image_view).performClick()
        val sheet = awaitMain {
            activity.supportFragmentManager.fragments.filterIsInstance<DetailBottomNavigationDrawer>().firstOrNull { it.view != null }
        }
        return Triple(photo, activity, sheet)
    }

    @Test
    fun sheetLike_storesARowAndShowsLiked_andASecondTapRemovesIt() {
        val (photo, activity, sheet) = openSheet()
        val db = GlobalContext.get().get<ResplashDatabase>().openHelper.readableDatabase
        // Counts active like rows for this photo: did is the photo id plus "_l", type is 'like'
        // and status is 1.
        fun likeRows() = db.query("SELECT COUNT(*) FROM UserPhoto WHERE did = ? AND type = 'like' AND status = 1",
            arrayOf("${photo.id}_l")).use { it.moveToFirst(); it.getInt(0) }
        val label = sheet.requireView().findViewById<TextView>(R.id.like_text_view)

        sheet.requireView().findViewById<android.view.View>(R.id.like_button).performClick()
        // Waits for the label to switch to the liked string before counting, so the row is read
        // after the write shows in the UI.
        awaitMain { label.text.toString().takeIf { it == activity.getString(R.string.liked) } }
        assertEquals(1, likeRows())

        sheet.requireView().findViewById<android.view.View>(R.id.like_button).performClick()
        // A second tap must flip the label back and leave no active like row.
        awaitMain { label.text.toString().takeIf { it == activity.getString(R.string.like) } }
        assertEquals(0, likeRows())
    }

    @Test
    fun theSheetMadeAgainWithItsScreen_stillOpensTheZoomScreen() {
        val (photo, activity, _) = openSheet()
        // recreate builds a new activity; the fragment manager restores the sheet into it, so the
        // sheet is looked up again in the new one.
        val again = screens.recreate(activity)
        val sheet = awaitMain {
            again.supportFragmentManager.fragments.filterIsInstance<DetailBottomNavigationDrawer>().firstOrNull { it.view != null }
        }
        sheet.requireView().findViewById<android.view.View>(R.id.large_button).performClick()
        // The restored sheet must still know its photo, and the zoom intent carries that photo as
        // a parcelable extra.
        assertEquals(photo.id, shadowOf(again).nextStartedActivity.getParcelableExtra<WallPhoto>(PhotoZoomActivity.EXTRA_PHOTO)!!.id)
    }

    @Test
    fun sheetLargeImage_opensTheZoomScreenOnThatPhoto() {
        val (photo, activity, sheet) = openSheet()
        sheet.requireView().findViewById<android.view.View>(R.id.large_button).performClick()
        val started = shadowOf(activity).nextStartedActivity
        // The large image button must start PhotoZoomActivity, and EXTRA_PHOTO must name the photo
        // the sheet was opened for.
        assertEquals(PhotoZoomActivity::class.java.name, started.component!!.className)
        assertEquals(photo.id, started.getParcelableExtra<WallPhoto>(PhotoZoomActivity.EXTRA_PHOTO)!!.id)
    }
}
