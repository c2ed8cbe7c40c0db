package com.dornetec.resplash.ui

import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dornetec.resplash.R
import com.dornetec.resplash.ResplashApplication
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.server.ResplashServer
import com.dornetec.resplash.ui.artist.ArtistListFragment
import com.dornetec.resplash.ui.discovery.DiscoveryFragment
import com.dornetec.resplash.ui.main.MainBottomNavigationDrawer
import com.dornetec.resplash.ui.main.MainFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Discovery tab's pages and the Home tab's drawer (job 24). */
@RunWith(RobolectricTestRunner::class)
class MainTabsTest {

    @Before
    fun startServer() {
        ResplashServer.start()
    }

    @After
    fun stopServer() {
        closeHosts()
        ResplashServer.stop()
    }

    @Test
    fun discoveryTab_hostsArtistsUsersShowcasesRanksAndGoods_artistsFirst() {
        val tab = hostInActivity(DiscoveryFragment())
        val pager = tab.requireView().findViewById<ViewPager>(R.id.view_pager)
        val titles = (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() }
        assertEquals(listOf(R.string.artist, R.string.general_user, R.string.showcase, R.string.rank, R.string.goods)
            .map { tab.getString(it) }, titles)
        val artists = awaitMain { tab.childFragmentManager.fragments.filterIsInstance<ArtistListFragment>().firstOrNull() }
        val shown = awaitMain { artists.pagedListAdapter.currentList?.takeIf { it.isNotEmpty() } }
        assertEquals(serverIds("/comic/artist/list?type=artist&page=1&pageSize=24", key = null, idName = "pix_id"),
            shown.map { it.pix_id.toString() })
    }

    @Test
    fun homeHeader_opensTheDrawer_withTheSignedOutProfile() {
        ResplashApplication.userInfoLiveData.value = null // signed out
        val home = hostInActivity(MainFragment())
        home.requireView().findViewById<android.view.View>(R.id.header_image_view).performClick()
        val drawer = awaitMain {
            home.childFragmentManager.fragments.filterIsInstance<MainBottomNavigationDrawer>().firstOrNull { it.view != null }
        }
        val title = awaitMain { drawer.dialog?.findViewById<TextView>(R.id.header_title)?.takeIf { it.text.isNotEmpty() } }
        assertEquals(home.getString(R.string.app_name), title.text.toString())
    }
}
