/*
 * Drives the category lists on the Home and Landscape tabs, and the tag screen, and checks that
 * each list shows exactly the ids ResplashServer returns for the matching query. tapCategory
 * starts the main screen on a tab and waits for its category list. It checks that list against the
 * category list endpoint, taps one category through the fragment callback and opens the activity
 * this starts. Each test then reads a photo page from that activity and compares it with the photo
 * list query for that category's id, type and order. Expected ids are fetched fresh with
 * serverIds, so the tests follow whatever data the server holds.
 */
package com.dornetec.resplash.ui

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import com.dornetec.resplash.R
import com.dornetec.resplash.Screens
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.page
import com.dornetec.resplash.data.category.Category
import com.dornetec.resplash.tabPage
import com.dornetec.resplash.ui.base.BaseSwipeRecyclerViewFragment
import com.dornetec.resplash.ui.category.landscape.LandscapeCategoryListFragment
import com.dornetec.resplash.ui.category.landscape.LandscapeCategoryDetailActivity
import com.dornetec.resplash.ui.category.landscape.LandscapeHotCategoryPhotoFragment
import com.dornetec.resplash.ui.category.vertical.CategoryDetailActivity
import com.dornetec.resplash.ui.category.vertical.CategoryListFragment
import com.dornetec.resplash.ui.category.vertical.NewCategoryPhotoFragment
import com.dornetec.resplash.ui.photo.tag.PhotoTagActivity
import com.dornetec.resplash.ui.photo.tag.VerticalPhotoTagFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner

/** Categories and a category's photos, and the photos of a tag. */
@RunWith(RobolectricTestRunner::class)
class CategoriesAndTagsTest {

    @get:Rule
    val screens = Screens()

    /**
     * Builds an explicit intent for A, copies each pair in as a string extra and starts A through
     * screens; this is used when a screen is opened directly rather than by a tap.
     */
    private inline fun <reified A : FragmentActivity> open(vararg extras: Pair<String, String>): A {
        val intent = Intent(RuntimeEnvironment.getApplication(), A::class.java)
        extras.forEach { (k, v) -> intent.putExtra(k, v) }
        return screens.open(A::class.java, intent)
    }

    /** The screen that [tab]'s category list opens for the category at [position], as a tap on it does. */
    private inline fun <reified L : BaseSwipeRecyclerViewFragment<Category>, reified A : FragmentActivity> tapCategory(
        tab: Int, position: Int, tap: (L, Category) -> Unit
    ): A {
        // Starts the main screen with tab's bottom button selected and takes L, the fragment shown
        // on that tab's page.
        val list = screens.startMain(tab).tabPage<L>()
        // Waits until the list holds more than position items, so shown[position] exists; for
        // example, position 1 needs at least two categories.
        val shown = awaitMain { list.pagedListAdapter.currentList?.takeIf { it.size > position } }
        // The category list body is a bare JSON array, so key = null; both tabs must show the same
        // server categories in the same order.
        assertEquals(serverIds("/comic/category/list?page=1&pageSize=24", key = null), shown.map { it.id })
        tap(list, shown[position]!!)
        // The tap only records an intent, and screens.open creates the activity it names.
        return screens.open(A::class.java, shadowOf(list.requireActivity()).nextStartedActivity)
    }

    @Test
    fun homeCategoryList_showsTheServersCategories_andATappedOnesNewPageOnlyItsPortraitPhotosNewestFirst() {
        // Taps the second category, and the query below hardcodes cid=2, so this holds only while
        // that category's id is 2.
        val activity = tapCategory<CategoryListFragment, CategoryDetailActivity>(R.id.main_bottom_home_button, 1) { list, category ->
            list.itemEventCallback.onCategoryClick(category)
        }
        val page = activity.page<NewCategoryPhotoFragment>()
        val shown = awaitMain { page.pagedListAdapter.currentList?.takeIf { it.isNotEmpty() } }
        assertEquals(serverIds("/comic/photo/list?cid=2&type=ve&order=new&page=1&pageSize=24"), shown.map { it.id })
        // Every shown photo must carry type "ve", the same type the query asks for.
        assertEquals(setOf("ve"), shown.map { it.type }.toSet())
    }

    @Test
    fun landscapeTabsCategoryHotPage_showsOnlyThatCategorysLandscapePhotos_byHot() {
        // Taps the first landscape category, and the query below expects its id to be 1.
        val activity = tapCategory<LandscapeCategoryListFragment, LandscapeCategoryDetailActivity>(R.id.main_bottom_landscape_button, 0) { list, category ->
            list.itemEventCallback.onCategoryClick(category)
        }
        // Moves the detail pager to its second page, the hot page, before that page is looked up.
        activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).currentItem = 1
        val page = activity.page<LandscapeHotCategoryPhotoFragment>()
        val shown = awaitMain { page.pagedListAdapter.currentList?.takeIf { it.isNotEmpty() } }
        assertEquals(serverIds("/comic/photo/list?cid=1&type=la&order=hot&page=1&pageSize=24"), shown.map { it.id })
    }

    @Test
    fun tagPage_showsThePortraitPhotosCarryingTheTag() {
        // The tag travels in EXTRA_TAG_NAME and must reappear unchanged as the query parameter of
        // the photo search request.
        val page = open<PhotoTagActivity>(PhotoTagActivity.EXTRA_TAG_NAME to "天空").page<VerticalPhotoTagFragment>()
        val shown = awaitMain { page.pagedListAdapter.currentList?.takeIf { it.isNotEmpty() } }
        assertEquals(serverIds("/comic/photo/search/list?query=天空&type=ve&page=1&pageSize=24"), shown.map { it.id })
    }
}
