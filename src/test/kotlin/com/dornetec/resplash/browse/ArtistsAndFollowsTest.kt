/*
 * Checks artists and showcases: how artist and general-user rows are labelled, how many tabs a
 * profile shows, and that following an artist or a showcase reaches the server. Every test starts
 * signed out. open builds an explicit Intent with an optional Parcelable extra and opens it
 * through the Screens rule. shown and row wait for list data and bound rows, and artist fetches a
 * full Artist through ArtistService, blocking the test thread. Expected values come from
 * ResplashServer's records, and follows are read from the server's user record under its lock.
 */
package com.dornetec.resplash.browse

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dornetec.resplash.R
import com.dornetec.resplash.ResplashApplication
import com.dornetec.resplash.Screens
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.page
import com.dornetec.resplash.tabPage
import com.dornetec.resplash.data.artist.ArtistService
import com.dornetec.resplash.data.showcase.ShowCaseService
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.server.ResplashServer
import com.dornetec.resplash.ui.artist.ArtistDetailActivity
import com.dornetec.resplash.ui.artist.ArtistDetailFragment
import com.dornetec.resplash.ui.artist.ArtistListFragment
import com.dornetec.resplash.ui.artist.GeneralUserListFragment
import com.dornetec.resplash.ui.base.BaseSwipeRecyclerViewFragment
import com.dornetec.resplash.ui.login.LoginActivity
import com.dornetec.resplash.ui.showcase.detail.ShowCaseDetailActivity
import com.dornetec.resplash.ui.user.UserViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Artists and showcases beside DiscoveryListsTest: general users, the profile's tabs, following an artist and a showcase. */
@RunWith(RobolectricTestRunner::class)
class ArtistsAndFollowsTest {

    /**
     * A getter, so each use reads the server's current state.
     */
    private val records get() = ResplashServer.state.records

    @Before
    fun signOut() {
        ResplashApplication.userInfoLiveData.value = null
        ResplashApplication.userIDLiveData.value = null
    }

    @get:Rule
    val screens = Screens()

    /**
     * An explicit Intent made with the application context, carrying at most one Parcelable extra.
     */
    private inline fun <reified A : Activity> open(extra: Pair<String, Parcelable>? = null): A {
        val intent = Intent(RuntimeEnvironment.getApplication(), A::class.java)
        extra?.let { intent.putExtra(it.first, it.second) }
        return screens.open(A::class.java, intent)
    }

    /**
     * Waits until the paged list holds at least one item.
     */
    private fun <T : Any> BaseSwipeRecyclerViewFragment<T>.shown(): List<T> =
        awaitMain { pagedListAdapter.currentList?.takeIf { it.isNotEmpty() } }

    /**
     * Scrolling first makes the RecyclerView bind a holder for a position that is off screen; the
     * holder is then waited for.
     */
    private fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        return awaitMain { findViewHolderForAdapterPosition(position) }.itemView
    }

    /**
     * Blocks on the suspending call; the id is sent as a string.
     */
    private fun artist(pixId: Int) = runBlocking { GlobalContext.get().get<ArtistService>().getArtist(pixId.toString()) }

    /**
     * The tab count is 0 until the profile has set up its tabs, so it is waited for until
     * positive.
     */
    private fun ArtistDetailActivity.tabs() = awaitMain { binding.tabLayout.tabCount.takeIf { it > 0 } }

    @Test
    fun artistRowsAreLabelledArtists_andTheGeneralUsersPageShowsOnlyGeneralUsers() {
        val activity = screens.startMain(R.id.main_bottom_artist_button)
        val row = activity.tabPage<ArtistListFragment>().binding.recyclerView.row(0)
        assertEquals(records.artists[0].username, row.findViewById<TextView>(R.id.full_name_text_view).text.toString())
        // An artist row shows the record's username as the full name and the comic_artist label in
        // its username field.
        assertEquals(activity.getString(R.string.comic_artist), row.findViewById<TextView>(R.id.username_text_view).text.toString())

        val users = activity.tabPage<GeneralUserListFragment>()
        // The general-users page lists exactly the records of type "general", in the server's
        // order.
        assertEquals(records.artists.filter { it.type == "general" }.map { it.pix_id }, users.shown().map { it.pix_id })
        val userRow = users.binding.recyclerView.row(0)
        assertEquals(activity.getString(R.string.general_user), userRow.findViewById<TextView>(R.id.username_text_view).text.toString())
    }

    @Test
    fun artistProfile_hasAnInfoTabWithRegionAndBio_aGeneralUserNone() {
        val record = records.artists.first { it.type == "artist" }
        val activity = open<ArtistDetailActivity>(ArtistDetailActivity.EXTRA_ARTIST to artist(record.pix_id))
        // An artist's profile has 3 tabs and page index 2 is the info page; a general user's
        // profile has 2.
        assertEquals(3, activity.tabs())
        activity.binding.viewPager.currentItem = 2
        val info = activity.page<ArtistDetailFragment>().requireView()
        assertEquals(record.region, info.findViewById<TextView>(R.id.location_text_view).text.toString())
        assertEquals(record.comment, info.findViewById<TextView>(R.id.bio_text_view).text.toString())

        val user = records.artists.first { it.type == "general" }
        assertEquals(2, open<ArtistDetailActivity>(ArtistDetailActivity.EXTRA_ARTIST to artist(user.pix_id)).tabs())
    }

    /** Registers and logs in through the screen's own UserViewModel, as the login screens do. */
    private fun logIn(viewModel: UserViewModel, email: String) {
        // The observer only makes the request run. The code is then read from the server, and
        // registration is waited on before login is sent.
        viewModel.getVerifyCode(email, "register").observeForever { }
        val code = awaitMain { ResplashServer.verifyCode(email, "register") }
        viewModel.registerUser(email, "secret1", code).let { done -> done.observeForever { }; awaitMain { done.value } }
        viewModel.login(mapOf("email" to email, "password" to "secret1"), GlobalContext.get().get<SharedPreferencesRepository>())
            .observeForever { }
        // Login is complete once userInfoLiveData gets a value.
        awaitMain { ResplashApplication.userInfoLiveData.value }
    }

    /**
     * The state is read under its own lock, and toMap copies the follows, so later server writes
     * cannot change the result.
     */
    private fun serverFollows(email: String) = synchronized(ResplashServer.state) { ResplashServer.state.userByEmail(email)!!.follows.toMap() }

    @Test
    fun followingAnArtistAndAShowcase_isRecordedByTheServer() {
        val email = "follower@example.com"
        val artist = artist(records.artists.first().pix_id)
        val profile = open<ArtistDetailActivity>(ArtistDetailActivity.EXTRA_ARTIST to artist)
        // Logging in through the profile's own ViewModel means this screen sees the signed-in user
        // when the follow is tapped.
        logIn(profile.userViewModel, email)
        profile.binding.moreTextView.performClick()
        // The server keys follows by id as a string, with the value "artist" or "showcase".
        assertEquals("artist", awaitMain { serverFollows(email)[artist.pix_id.toString()] })

        // opened again, the profile reads the follow from the server, and a tap unfollows
        val again = open<ArtistDetailActivity>(ArtistDetailActivity.EXTRA_ARTIST to artist).binding.moreTextView
        // The label reads followed_artist once the server's follow has been loaded; only then does
        // the tap unfollow.
        awaitMain { again.text.toString().takeIf { it == profile.getString(R.string.followed_artist) } }
        again.performClick()
        awaitMain { serverFollows(email).takeIf { artist.pix_id.toString() !in it } }

        // The first showcase on page 1 (page size 24); its id is the key in the follows map.
        val showcase = runBlocking { GlobalContext.get().get<ShowCaseService>().getShowCase(1, 24) }.data!!.first()
        val detail = open<ShowCaseDetailActivity>(ShowCaseDetailActivity.EXTRA_SHOWCASE to showcase)
        // A showcase's follow button sits in the first row of its detail list.
        detail.binding.recyclerView.row(0).findViewById<View>(R.id.more_text_view).performClick()
        assertEquals("showcase", awaitMain { serverFollows(email)[showcase.id] })
    }

    @Test
    fun followWhenLoggedOut_opensTheLoginScreen() {
        val profile = open<ArtistDetailActivity>(ArtistDetailActivity.EXTRA_ARTIST to artist(records.artists.first().pix_id))
        profile.binding.moreTextView.performClick()
        // Signed out, the follow tap starts LoginActivity instead of following.
        assertEquals(LoginActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
    }
}
