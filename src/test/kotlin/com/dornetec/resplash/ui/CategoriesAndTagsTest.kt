package com.dornetec.resplash.ui

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.server.ResplashServer
import com.dornetec.resplash.ui.category.landscape.LandscapeCategoryDetailActivity
import com.dornetec.resplash.ui.category.landscape.LandscapeHotCategoryPhotoFragment
import com.dornetec.resplash.ui.category.vertical.CategoryDetailActivity
import com.dornetec.resplash.ui.category.vertical.CategoryListActivity
import com.dornetec.resplash.ui.category.vertical.CategoryListFragment
import com.dornetec.resplash.ui.category.vertical.NewCategoryPhotoFragment
import com.dornetec.resplash.ui.photo.tag.PhotoTagActivity
import com.dornetec.resplash.ui.photo.tag.VerticalPhotoTagFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 3 (categories and a category's photos) and job 10 (photos of a tag). */
@RunWith(RobolectricTestRunner::class)
class CategoriesAndTagsTest {

    @Before
    fun startServer() {
        ResplashServer.start()
    }

    @After
    fun stopServer() {
        ResplashServer.stop()
    }

    private inline fun <reified A : FragmentActivity> open(vararg extras: Pair<String, String>): A {
        val intent = Intent(RuntimeEnvironment.getApplication(), A::class.java)
        extras.forEach { (k, v) -> intent.putExtra(k, v) }
        return Robolectric.buildActivity(A::class.java, intent).setup().get()
    }

    private inline fun <reified F> FragmentActivity.page(): F =
        awaitMain { supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull() }

    @Test
    fun categoryList_showsTheServersCategories() {
        val page = open<CategoryListActivity>().page<CategoryListFragment>()
        val shown = awaitMain { page.pagedListAdapter.currentList?.takeIf { it.isNotEmpty() } }
        assertEquals(serverIds("/comic/category/list?page=1&pageSize=24", key = null), shown.map { it.id })
    }

    @Test
    fun categoryNewPage_showsOnlyThatCategorysPortraitPhotos_newestFirst() {
        val page = open<CategoryDetailActivity>("extra_cid" to "2", "extra_name" to "城市").page<NewCategoryPhotoFragment>()
        val shown = awaitMain { page.pagedListAdapter.currentList?.takeIf { it.isNotEmpty() } }
        assertEquals(serverIds("/comic/photo/list?cid=2&type=ve&order=new&page=1&pageSize=24"), shown.map { it.id })
        assertEquals(setOf("ve"), shown.map { it.type }.toSet())
    }

    @Test
    fun landscapeCategoryHotPage_showsOnlyThatCategorysLandscapePhotos_byHot() {
        val activity = open<LandscapeCategoryDetailActivity>("extra_cid" to "1", "extra_name" to "风景")
        activity.findViewById<androidx.viewpager.widget.ViewPager>(com.dornetec.resplash.R.id.view_pager).currentItem = 1
        val page = activity.page<LandscapeHotCategoryPhotoFragment>()
        val shown = awaitMain { page.pagedListAdapter.currentList?.takeIf { it.isNotEmpty() } }
        assertEquals(serverIds("/comic/photo/list?cid=1&type=la&order=hot&page=1&pageSize=24"), shown.map { it.id })
    }

    @Test
    fun tagPage_showsThePortraitPhotosCarryingTheTag() {
        val page = open<PhotoTagActivity>("extra_tag_name" to "天空").page<VerticalPhotoTagFragment>()
        val shown = awaitMain { page.pagedListAdapter.currentList?.takeIf { it.isNotEmpty() } }
        assertEquals(serverIds("/comic/photo/search/list?query=天空&type=ve&page=1&pageSize=24"), shown.map { it.id })
    }
}
