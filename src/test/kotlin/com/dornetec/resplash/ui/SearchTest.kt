/*
 * Opens SearchActivity from the Home search bar before each test, then types a query and sends the
 * IME search action as the keyboard does. photos and showcases look up the two result fragments on
 * every read, so they always find the current instances. Results are compared with the photo and
 * showcase search endpoints. A query with no matches must show the empty state and the no-results
 * subtitle, and a blank query must show the empty state without calling either endpoint.
 */
package com.dornetec.resplash.ui

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.dornetec.resplash.R
import com.dornetec.resplash.Screens
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.server.ResplashServer
import com.dornetec.resplash.ui.search.SearchActivity
import com.dornetec.resplash.ui.search.SearchShowcaseFragment
import com.dornetec.resplash.ui.search.SearchVerticalPhotoFragment
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner

/** Search photos and showcases by keyword. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /**
     * Set in open before each test, and read by search and by the two result getters.
     */
    private lateinit var activity: SearchActivity
    @get:Rule
    val screens = Screens()

    /** Opens search as the Home tab's search bar does. */
    @Before
    fun open() {
        val main = screens.startMain()
        main.findViewById<View>(R.id.ll_search).performClick()
        // Waits until the click's started intent is recorded, then creates SearchActivity from it.
        activity = screens.open(SearchActivity::class.java, awaitMain { shadowOf(main).nextStartedActivity })
    }

    private fun search(query: String) {
        val field = activity.findViewById<EditText>(R.id.search_edit_text)
        field.setText(query)
        // Sending IME_ACTION_SEARCH runs the field's editor action listener, which is what starts
        // the search.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /**
     * These are getters, not stored values: each read searches the fragment manager again, and
     * first() throws if no such fragment exists.
     */
    private val photos get() = activity.supportFragmentManager.fragments.filterIsInstance<SearchVerticalPhotoFragment>().first()
    private val showcases get() = activity.supportFragmentManager.fragments.filterIsInstance<SearchShowcaseFragment>().first()

    @Test
    fun query_showsTheMatchingPhotosAndShowcases() {
        search("星空")
        val shownPhotos = awaitMain { photos.pagedListAdapter.currentList?.takeIf { it.isNotEmpty() } }
        val shownShowcases = awaitMain { showcases.pagedListAdapter.currentList?.takeIf { it.isNotEmpty() } }
        assertEquals(serverIds("/comic/photo/search/list?query=星空&type=ve&page=1&pageSize=24"), shownPhotos.map { it.id })
        // Showcase search results sit under "data"; photo search results sit under the default
        // "object_list".
        assertEquals(serverIds("/comic/showcase/search/list?query=星空&page=1&pageSize=24", key = "data"), shownShowcases.map { it.id })
    }

    @Test
    fun queryMatchingNothing_showsNoResults() {
        search("没有这个词")
        // A query with no matches must make the photo fragment's empty state visible.
        val state = awaitMain { photos.binding.emptyStateLayout.root.takeIf { it.visibility == View.VISIBLE } }
        assertEquals(View.VISIBLE, state.visibility)
        // The showcase fragment's subtitle is awaited until it is non-empty, then it must equal
        // the no-results text.
        assertEquals(activity.getString(R.string.no_search_results_subtitle),
            awaitMain { showcases.binding.emptyStateLayout.emptyErrorStateSubtitle.text?.toString()?.takeIf { it.isNotEmpty() } })
    }

    @Test
    fun blankQuery_showsTheEmptyState_andCallsNothing() {
        val searched = mutableListOf<String>()
        for (path in listOf("/comic/photo/search/list", "/comic/showcase/search/list"))
            // Each override records its path and answers 500, so any request that reaches a search
            // endpoint shows up in searched.
            ResplashServer.override(path) { searched += path; MockResponse().setResponseCode(500) }
        search("   ")
        awaitMain { photos.binding.emptyStateLayout.root.takeIf { it.visibility == View.VISIBLE } }
        // A blank query must still show the empty state, yet neither search endpoint may have been
        // asked.
        assertTrue(searched.isEmpty())
    }
}
