package com.dornetec.resplash.ui

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.dornetec.resplash.R
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.data.artist.ArtistService
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.data.rank.RankService
import com.dornetec.resplash.data.showcase.ShowCaseService
import com.dornetec.resplash.server.ResplashServer
import com.dornetec.resplash.ui.artist.ArtistDetailActivity
import com.dornetec.resplash.ui.artist.ArtistListActivity
import com.dornetec.resplash.ui.artist.ArtistListFragment
import com.dornetec.resplash.ui.artist.VerticalArtistImgsFragment
import com.dornetec.resplash.ui.main.MainTBKFragment
import com.dornetec.resplash.ui.rank.RankDetailActivity
import com.dornetec.resplash.ui.rank.RankImgsFragment
import com.dornetec.resplash.ui.rank.RankListActivity
import com.dornetec.resplash.ui.rank.RankListFragment
import com.dornetec.resplash.ui.showcase.detail.ShowCaseDetailActivity
import com.dornetec.resplash.ui.widget.recyclerview.BasePagedListAdapter
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Jobs 14-16 and the goods page: the lists the Discovery tab hosts, and their detail screens. */
@RunWith(RobolectricTestRunner::class)
class DiscoveryListsTest {

    @Before
    fun startServer() {
        ResplashServer.start()
    }

    @After
    fun stopServer() {
        closeHosts()
        ResplashServer.stop()
    }

    private inline fun <reified S : Any> service(): S = GlobalContext.get().get()

    private inline fun <reified A : FragmentActivity> open(intent: Intent = Intent()): A =
        Robolectric.buildActivity(A::class.java, intent.setClass(RuntimeEnvironment.getApplication(), A::class.java))
            .setup().get()

    private inline fun <reified F> FragmentActivity.page(): F =
        awaitMain { supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull() }

    @Test
    fun artistList_showsTheServersArtistsWithOneOrThreePreviews() {
        val page = open<ArtistListActivity>().page<ArtistListFragment>()
        val shown = awaitMain { page.pagedListAdapter.currentList?.takeIf { it.isNotEmpty() } }
        assertEquals(serverIds("/comic/artist/list?type=artist&page=1&pageSize=24", key = null, idName = "pix_id"),
            shown.map { it.pix_id.toString() })
        assertTrue(shown.all { it.photos?.size in setOf(1, 3) })
    }

    @Test
    fun artistVerticalTab_showsOnlyThatArtistsPortraitPhotos() {
        val artist = runBlocking { service<ArtistService>().getArtist("101") }
        val activity = open<ArtistDetailActivity>(Intent().putExtra("extra_artist", artist))
        val page = activity.page<VerticalArtistImgsFragment>()
        val shown = awaitMain { page.pagedListAdapter.currentList?.takeIf { it.isNotEmpty() } }
        assertEquals(serverIds("/comic/photo/list?artist_id=101&type=ve&order=new&page=1&pageSize=24"), shown.map { it.id })
    }

    @Test
    fun showcaseDetail_showsItsPhotos() {
        val showcase = runBlocking { service<ShowCaseService>().getShowCase(1, 24) }.data!!.first()
        val activity = open<ShowCaseDetailActivity>(Intent().putExtra("extra_showcase", showcase))
        val adapter = activity.findViewById<RecyclerView>(R.id.recycler_view).adapter as BasePagedListAdapter<*>
        val shown = awaitMain { adapter.currentList?.takeIf { it.isNotEmpty() } }
        val entries = JSONObject(serverBody("/comic/showcase/detail?showcase_id=${showcase.id}&page=1&pageSize=24"))
            .getJSONArray("data")
        val expected = (0 until entries.length()).map { entries.getJSONObject(it).getJSONObject("photo").getString("id") }
        // position 0 is the showcase's header; the photos follow it
        assertEquals(expected, shown.drop(1).map { (it as WallPhoto).id })
    }

    @Test
    fun rankList_showsEachRankWithSixPreviews_andARanksDetailShowsItsPhotos() {
        val list = open<RankListActivity>().page<RankListFragment>()
        val ranks = awaitMain { list.pagedListAdapter.currentList?.takeIf { it.isNotEmpty() } }
        assertEquals(serverIds("/comic/rank/list?page=1&pageSize=24", key = null, idName = "rank_id"), ranks.map { it.rank_id.toString() })
        assertTrue(ranks.all { it.photos.size >= 6 })

        val rank = runBlocking { service<RankService>().getRankList(1, 24) }.first()
        val page = open<RankDetailActivity>(Intent().putExtra("extra_rank", rank)).page<RankImgsFragment>()
        val shown = awaitMain { page.pagedListAdapter.currentList?.takeIf { it.isNotEmpty() } }
        assertEquals(serverIds("/comic/rank/photos?rank_id=${rank.rank_id}&page=1&pageSize=24"), shown.map { it.id })
    }

    @Test
    fun goodsPage_showsTheServersGoods() {
        val page = hostInActivity(MainTBKFragment.newInstance())
        val shown = awaitMain { page.pagedListAdapter.currentList?.takeIf { it.isNotEmpty() } }
        val goods = JSONObject(serverBody("/comic/goods/list?page=1&pageSize=24")).getJSONObject("tbk_dg_optimus_material_response")
            .getJSONObject("result_list").getJSONArray("map_data")
        assertEquals((0 until goods.length()).map { goods.getJSONObject(it).getString("item_id") }, shown.map { it.item_id })
    }
}
