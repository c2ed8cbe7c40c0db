/*
 * Tests the auto-wallpaper sources screen, where discover pages add categories or artists that
 * then show on their selected pages until removed. One settings activity is opened lazily per
 * test, and both pages are found in it by fragment type. addThenRemove taps add on the first
 * discover row, then waits until the selected page lists a single name matching that row and its
 * empty state is hidden. It then taps remove on that entry and waits for the list to empty and the
 * empty state to show again. The last test first rewrites the server's artist page so the first
 * artist has no photos.
 */
package com.dornetec.resplash.autowallpaper

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dornetec.resplash.R
import com.dornetec.resplash.Screen
import com.dornetec.resplash.Screens
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.ui.autowallpaper.AutoWallpaperSettingsActivity
import com.dornetec.resplash.ui.autowallpaper.artists.DiscoverAutoWallpaperArtistListFragment
import com.dornetec.resplash.ui.autowallpaper.artists.SelectedAutoWallpaperArtistFragment
import com.dornetec.resplash.ui.autowallpaper.category.DiscoverAutoWallpaperCategoryListFragment
import com.dornetec.resplash.ui.autowallpaper.category.SelectedAutoWallpaperCategoryFragment
import com.dornetec.resplash.ui.answerFirstPage
import com.dornetec.resplash.ui.serverBody
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The auto-wallpaper sources screen: discover pages add to the selected pages, which remove again. */
@RunWith(RobolectricTestRunner::class)
class AutoWallpaperSourcesTest {

    @get:Rule
    val screens = Screens()

    /**
     * Opened the first time a page is asked for; later calls return the same activity, so both
     * pages come from one screen.
     */
    private val activity by lazy { screens.openFromMenu(R.id.action_auto_wallpaper, AutoWallpaperSettingsActivity::class.java) }

    private inline fun <reified T : Fragment> page(): View =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().single().requireView()

    /** Clicks [button] in the first row of [page]'s list once it has rows; answers that row's texts. */
    private fun clickFirstRow(page: View, button: Int): List<String> {
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)
        // Waits until the adapter has rows, then lays out so the holder at position 0 exists.
        awaitMain { list.adapter?.itemCount?.takeIf { it > 0 } }
        Screen.layout(activity.window.decorView)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        row.findViewById<View>(button).performClick()
        // Both texts are returned because the selected row's name is accepted if it equals either
        // one.
        return listOf(R.id.collection_name_text_view, R.id.user_name_text_view).map { row.findViewById<TextView>(it).text.toString() }
    }

    private fun selectedNames(page: View): List<String>? {
        Screen.layout(activity.window.decorView)
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)
        // A position with no bound holder gives the string "null", since toString() is called on a
        // null text.
        return (0 until (list.adapter?.itemCount ?: 0)).map { i ->
            list.findViewHolderForAdapterPosition(i)?.itemView?.findViewById<TextView>(R.id.collection_name_text_view)?.text.toString()
        }
    }

    private fun addThenRemove(discover: View, selected: View) {
        val texts = clickFirstRow(discover, R.id.add_button)
        // Exactly one selected entry, whose name is one of the texts the discover row showed.
        awaitMain { selectedNames(selected)?.singleOrNull()?.takeIf { it in texts } }
        assertEquals(View.GONE, selected.findViewById<View>(R.id.empty_state_layout).visibility)

        clickFirstRow(selected, R.id.remove_button)
        awaitMain { selectedNames(selected)?.takeIf { it.isEmpty() } }
        assertEquals(View.VISIBLE, selected.findViewById<View>(R.id.empty_state_layout).visibility)
    }

    @Test
    fun aCategoryAddedOnDiscoverIsSelectedUntilRemoved() =
        addThenRemove(page<DiscoverAutoWallpaperCategoryListFragment>(), page<SelectedAutoWallpaperCategoryFragment>())

    @Test
    fun anArtistAddedOnDiscoverIsSelectedUntilRemoved() =
        addThenRemove(page<DiscoverAutoWallpaperArtistListFragment>(), page<SelectedAutoWallpaperArtistFragment>())

    @Test
    fun anArtistWithoutPhotosIsShownAddedAndRemoved() {
        // Takes the server's first artist page, empties the first artist's photos array, and hands
        // the edited body to answerFirstPage for the artist list, so the discover page's first row
        // is that artist.
        val artists = JSONArray(serverBody("/comic/artist/list?type=artist&page=1&pageSize=24"))
        artists.getJSONObject(0).put("photos", JSONArray())
        answerFirstPage("/comic/artist/list", artists.toString())
        addThenRemove(page<DiscoverAutoWallpaperArtistListFragment>(), page<SelectedAutoWallpaperArtistFragment>())
    }
}
