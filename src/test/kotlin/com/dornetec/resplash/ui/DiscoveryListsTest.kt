/*
 * Checks the Discovery tab's lists (artists, showcases, ranks, goods) against ResplashServer's
 * answers, along with the detail screens reached by tapping an item. Each test starts the main
 * screen on the artist button's tab and waits for the page's paged list. It then compares ids with
 * the body the server gives for the same request, using serverIds for flat lists and serverBody
 * with hand parsing where ids sit deeper in the JSON. assertShowsPhotosOf serves both showcase
 * tests: one opens the detail by a tap, the other by an intent holding only the id. The short-rank
 * test rewrites the server's first rank page with answerFirstPage before the app loads it.
 */
package com.dornetec.resplash.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dornetec.resplash.R
import com.dornetec.resplash.Screens
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.page
import com.dornetec.resplash.tabPage
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.ui.artist.ArtistDetailActivity
import com.dornetec.resplash.ui.artist.ArtistListFragment
import com.dornetec.resplash.ui.artist.VerticalArtistImgsFragment
import com.dornetec.resplash.ui.main.MainShowCaseFragment
import com.dornetec.resplash.ui.main.MainTBKFragment
import com.dornetec.resplash.ui.rank.RankDetailActivity
import com.dornetec.resplash.ui.rank.RankImgsFragment
import com.dornetec.resplash.ui.rank.RankListFragment
import com.dornetec.resplash.ui.showcase.detail.ShowCaseDetailActivity
import com.dornetec.resplash.ui.widget.recyclerview.BasePagedListAdapter
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner

/** Artists, showcases, ranks and the goods page: the lists of the Discovery tab, and their detail screens. */
@RunWith(RobolectricTestRunner::class)
class DiscoveryListsTest {

    @get:Rule
    val screens = Screens()

    /** The Discovery tab of the started app. */
    private fun discovery() = screens.startMain(R.id.main_bottom_artist_button)

    @Test
    fun artistList_showsTheServersArtistsWithOneOrThreePreviews_andATappedArtistsPortraitTabOnlyHisPortraitPhotos() {
        val page = discovery().tabPage<ArtistListFragment>()
        val shown = awaitMain { page.pagedListAdapter.currentList?.takeIf { it.isNotEmpty() } }
        // The artist list is a bare array whose ids sit under "pix_id"; the numeric pix_id values
        // are compared as strings.
        assertEquals(serverIds("/comic/artist/list?type=artist&page=1&pageSize=24", key = null, idName = "pix_id"),
            shown.map { it.pix_id.toString() })
        // Each artist must show one or three previews; a null list or any other size fails.
        assertTrue(shown.all { it.photos?.size in setOf(1, 3) })

        val artist = shown[0]!!
        page.itemEventCallback.onMemberClick(artist)
        // Tapping the first artist records an intent for ArtistDetailActivity; its portrait page
        // must list only that artist_id's photos, newest first.
        val photos = screens.open(ArtistDetailActivity::class.java, shadowOf(page.requireActivity()).nextStartedActivity).page<VerticalArtistImgsFragment>()
        val shownPhotos = awaitMain { photos.pagedListAdapter.currentList?.takeIf { it.isNotEmpty() } }
        assertEquals(serverIds("/comic/photo/list?artist_id=${artist.pix_id}&type=ve&order=new&page=1&pageSize=24"),
            shownPhotos.map { it.id })
    }

    @Test
    fun showcaseDetail_showsItsPhotos() {
        val list = discovery().tabPage<MainShowCaseFragment>()
        // firstOrNull keeps the wait going until at least one showcase is loaded.
        val showcase = awaitMain { list.pagedListAdapter.currentList?.firstOrNull() }
        list.itemEventCallback.onShowCaseClick(showcase)
        assertShowsPhotosOf(showcase.id, screens.open(ShowCaseDetailActivity::class.java, shadowOf(list.requireActivity()).nextStartedActivity))
    }

    @Test
    fun showcaseDetail_openedWithTheShowcasesIdAlone_showsItsPhotos() {
        // Takes the second showcase's id from the server's list, where showcases sit under "data".
        val id = serverIds("/comic/showcase/list?page=1&pageSize=24", key = "data")[1]
        // The intent carries EXTRA_SHOWCASE_ID and nothing else, so the activity must load the
        // whole showcase from its id.
        assertShowsPhotosOf(id, screens.open(ShowCaseDetailActivity::class.java, Intent().putExtra(ShowCaseDetailActivity.EXTRA_SHOWCASE_ID, id)))
    }

    private fun assertShowsPhotosOf(showcaseId: String?, activity: ShowCaseDetailActivity) {
        // The detail recycler mixes a header with photos, so its adapter is read with a star
        // projection and items are cast one by one.
        val adapter = activity.findViewById<RecyclerView>(R.id.recycler_view).adapter as BasePagedListAdapter<*>
        val shown = awaitMain { adapter.currentList?.takeIf { it.isNotEmpty() } }
        val entries = JSONObject(serverBody("/comic/showcase/detail?showcase_id=$showcaseId&page=1&pageSize=24"))
            .getJSONArray("data")
        // Each detail entry wraps its photo under "photo"; the expected ids are those inner ids in
        // server order.
        val expected = (0 until entries.length()).map { entries.getJSONObject(it).getJSONObject("photo").getString("id") }
        // position 0 is the showcase's header; the photos follow it
        assertEquals(expected, shown.drop(1).map { (it as WallPhoto).id })
    }

    @Test
    fun rankList_showsEachRankWithSixPreviews_andARanksDetailShowsItsPhotos() {
        val list = discovery().tabPage<RankListFragment>()
        val ranks = awaitMain { list.pagedListAdapter.currentList?.takeIf { it.isNotEmpty() } }
        // Ranks come as a bare array and are matched by rank_id, read as strings.
        assertEquals(serverIds("/comic/rank/list?page=1&pageSize=24", key = null, idName = "rank_id"), ranks.map { it.rank_id.toString() })
        // Each rank must carry at least six photos, enough for the preview slots of its row.
        assertTrue(ranks.all { it.photos.size >= 6 })

        val rank = ranks.first()
        // Tapping the first rank opens RankDetailActivity; its page must list that rank_id's
        // photos in server order.
        list.itemEventCallback.onRankClick(rank)
        val page = screens.open(RankDetailActivity::class.java, shadowOf(list.requireActivity()).nextStartedActivity).page<RankImgsFragment>()
        val shown = awaitMain { page.pagedListAdapter.currentList?.takeIf { it.isNotEmpty() } }
        assertEquals(serverIds("/comic/rank/photos?rank_id=${rank.rank_id}&page=1&pageSize=24"), shown.map { it.id })
    }

    @Test
    fun rankList_showsARankWithFewerThanSixPhotos() {
        // Fetches the real first page and cuts the first rank's photos down to its first photo
        // alone.
        val ranks = JSONArray(serverBody("/comic/rank/list?page=1&pageSize=24"))
        ranks.getJSONObject(0).put("photos", JSONArray().put(ranks.getJSONObject(0).getJSONArray("photos").get(0)))
        // From here on, page 1 of the rank list returns the edited JSON and later pages return an
        // empty array, so the list ends after it.
        answerFirstPage("/comic/rank/list", ranks.toString())
        val list = discovery().tabPage<RankListFragment>()
        // Waits until the row at adapter position 0 is bound and laid out.
        val row = awaitMain { list.binding.recyclerView.findViewHolderForAdapterPosition(0) }.itemView
        assertEquals(ranks.getJSONObject(0).getString("rank_name"), row.findViewById<TextView>(R.id.full_name_text_view).text.toString())
        // With one photo, the second preview slot has nothing behind it, so tapping it must start
        // no activity.
        row.findViewById<View>(R.id.photo_two_image_view).performClick()
        assertNull(shadowOf(list.requireActivity()).nextStartedActivity)
    }

    @Test
    fun goodsPage_showsTheServersGoods() {
        val page = discovery().tabPage<MainTBKFragment>()
        val shown = awaitMain { page.pagedListAdapter.currentList?.takeIf { it.isNotEmpty() } }
        // Goods sit under the tbk_dg_optimus_material_response, result_list and map_data path, and
        // are matched by item_id in server order.
        val goods = JSONObject(serverBody("/comic/goods/list?page=1&pageSize=24")).getJSONObject("tbk_dg_optimus_material_response")
            .getJSONObject("result_list").getJSONArray("map_data")
        assertEquals((0 until goods.length()).map { goods.getJSONObject(it).getString("item_id") }, shown.map { it.item_id })
    }
}
