/*
 * Checks the signed-in user's likes, collections and follows, set on detail screens and read back
 * from list screens or the server. setUp signs in by calling the UserViewModel from Koin directly,
 * registering with the server's code and logging in with the same encoded password, so no login
 * screen is involved. listOn lays out a screen and finds the RecyclerView of its first fragment of
 * a given type. likedIds reads that list's adapter and keeps real photo ids only. Lists are read
 * inside awaitMain, so each retry opens a fresh screen and sees the server's latest state.
 */
package com.dornetec.resplash.account

import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dornetec.resplash.R
import com.dornetec.resplash.ResplashApplication
import com.dornetec.resplash.Screen
import com.dornetec.resplash.Screens
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.tabPage
import com.dornetec.resplash.ui.main.MainNewPhotoFragment
import com.dornetec.resplash.ui.main.MineFragment
import com.dornetec.resplash.ui.user.UserDetailActivity
import com.dornetec.resplash.data.artist.Artist
import com.dornetec.resplash.data.artist.ArtistService
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.server.ResplashServer
import com.dornetec.resplash.ui.artist.ArtistDetailActivity
import com.dornetec.resplash.ui.photo.WallPhotoAdapter
import com.dornetec.resplash.ui.photo.detail.WallPhotoDetailViewPagerActivity
import com.dornetec.resplash.ui.photo.user.follow.ArtistListFragment
import com.dornetec.resplash.ui.photo.user.follow.UserFollowActivity
import com.dornetec.resplash.ui.photo.user.liked.UserLikeActivity
import com.dornetec.resplash.ui.photo.user.liked.VerticalLikeFragment
import com.dornetec.resplash.ui.user.UserViewModel
import com.dornetec.resplash.util.TBKSignUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The signed-in user's likes and follows: set on the detail screens, listed on "my likes" / "my follows". */
@RunWith(RobolectricTestRunner::class)
class UserListsTest {

    /**
     * A getter, so every use asks for the Koin context that is current at that moment.
     */
    private val koin get() = GlobalContext.get()

    @Before
    fun setUp() {
        ResplashApplication.userInfoLiveData.value = null
        ResplashApplication.userIDLiveData.value = null
        signIn()
    }

    @get:Rule
    val screens = Screens()

    /**
     * Observing forever makes the LiveData active so its work starts; the value is then waited for
     * until it is non-null. The observer is left attached.
     */
    private fun <T> LiveData<T>.await(): T = also { it.observeForever { } }.let { awaitMain { it.value } }

    private fun signIn(email: String = "fan@example.com") {
        val viewModel = koin.get<UserViewModel>()
        viewModel.getVerifyCode(email, "register").await()
        // The same encoded password is used for both registration and login.
        val password = TBKSignUtil.passwordMd5Encode("secret1")
        // The code request was awaited above, so the server has already issued the code that !!
        // relies on.
        viewModel.registerUser(email, password, ResplashServer.verifyCode(email, "register")!!).await()
        viewModel.login(mapOf("email" to email, "password" to password), koin.get<SharedPreferencesRepository>()).await()
        // Signing in is complete only once the user ID has been published.
        awaitMain { ResplashApplication.userIDLiveData.value }
    }

    /** The rows of the first list page of type [T] on a freshly opened [activity] screen. */
    private inline fun <reified T : androidx.fragment.app.Fragment> listOn(activity: Class<out android.app.Activity>): RecyclerView =
        listOn<T>(screens.open(activity) as androidx.fragment.app.FragmentActivity)

    /**
     * Laying out the decor view first creates the fragments' views and the list rows; first()
     * takes the first fragment of type T and fails if there is none.
     */
    private inline fun <reified T : androidx.fragment.app.Fragment> listOn(screen: androidx.fragment.app.FragmentActivity): RecyclerView {
        Screen.layout(screen.window.decorView)
        return screen.supportFragmentManager.fragments.filterIsInstance<T>().first()
            .requireView().findViewById(R.id.recycler_view)
    }

    /**
     * By default each call opens a new "my likes" screen, so retries inside awaitMain see the
     * server's current likes.
     */
    private fun likedIds(list: RecyclerView = listOn<VerticalLikeFragment>(UserLikeActivity::class.java)): List<String> {
        Screen.settle()
        // currentList is null before the first page loads. Null entries are placeholders and ad
        // rows are skipped, so only real photo ids remain.
        return (list.adapter as WallPhotoAdapter).currentList.orEmpty().filterNotNull().filter { !it.isAd }.map { it.id }
    }

    @Test
    fun likingAPhotoOnTheDetailPagePutsItInMyLikesAndPortfolioUntilTappedAgain() {
        val home = screens.startMain().tabPage<MainNewPhotoFragment>()
        val photos = awaitMain { home.pagedListAdapter.currentList?.takeIf { it.isNotEmpty() } }
        // The first row that is neither a placeholder nor an ad; its position goes to the click
        // callback together with the photo.
        val position = photos.indexOfFirst { it != null && !it.isAd }
        val photo: WallPhoto = photos[position]!!
        home.itemEventCallback.onPhotoClick(photo, position)
        val detail = screens.open(WallPhotoDetailViewPagerActivity::class.java, shadowOf(home.requireActivity()).nextStartedActivity)
        Screen.layout(detail.window.decorView)
        Screen.settle()
        val likeButton = awaitMain { detail.window.decorView.findViewById<android.view.View>(R.id.like_button) }

        // One tap likes the photo, and my likes must become exactly that id; the second tap below
        // must empty the list again.
        likeButton.performClick()
        awaitMain { likedIds().takeIf { it == listOf(photo.id) } }
        // my portfolio, as the Mine tab's "details" opens it, lists it under its first tab
        val portfolio = screens.openFromMineTab(R.id.user_detail_text_view, UserDetailActivity::class.java)
        assertEquals(listOf(photo.id), likedIds(listOn<VerticalLikeFragment>(portfolio)))

        likeButton.performClick()
        awaitMain { likedIds().takeIf { it.isEmpty() } }
    }

    @Test
    fun theMineTabReadsMyCountsFromTheServerWhenTheAppComesBack() {
        val main = screens.startMain(R.id.main_bottom_mine_button)
        val mine = main.tabPage<MineFragment>().requireView()
        fun count(id: Int) = mine.findViewById<TextView>(id).text.toString()
        // Waits for the starting count of "0" before the server is changed behind the visible
        // tab's back.
        awaitMain { count(R.id.photos_count_text_view).takeIf { it == "0" } }
        val photo = ResplashServer.state.records.photos.first()
        // The like and the collect go straight through the ViewModel, so the Mine tab shows them
        // only after it re-reads the counts.
        koin.get<UserViewModel>().apply {
            addToUserLike(photo.id, photo.type).await()
            addToUserCollect(photo.id, photo.type).await()
        }

        screens.comeBack(main)
        awaitMain { count(R.id.photos_count_text_view).takeIf { it == "1" } }
        assertEquals("1", count(R.id.collections_count_text_view))
    }

    @Test
    fun followingAnArtistPutsItInMyFollows() {
        // The first artist on page 1 (page size 10) that has a pix_id, since the follow list is
        // compared by pix_id.
        val artist: Artist = runBlocking { koin.get<ArtistService>().getArtistList("artist", 1, 10) }.first { it.pix_id != null }
        val detail = screens.open(ArtistDetailActivity::class.java,
            Intent().putExtra(ArtistDetailActivity.EXTRA_ARTIST, artist))
        Screen.settle()
        // The tap on the more text view is the follow action.
        detail.binding.moreTextView.performClick()

        // Opening the follow screen inside the wait means every retry builds a new list, until it
        // holds exactly the followed artist.
        awaitMain {
            val list = listOn<ArtistListFragment>(UserFollowActivity::class.java)
            Screen.settle()
            (list.adapter as PagedListAdapter<*, *>).currentList?.map { (it as Artist).pix_id }?.takeIf { it == listOf(artist.pix_id) }
        }
    }
}
