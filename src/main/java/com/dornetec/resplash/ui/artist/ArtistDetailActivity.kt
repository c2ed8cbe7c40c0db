/*
 * Shows an artist's profile screen. It reads the Artist from the launching intent, asks
 * ArtistViewModel for the detail and both image listings, and builds the pager and header only
 * when the detail LiveData delivers. The follow button keeps its state in its own label. Clicks
 * compare the label with the followed string to choose between deleting and adding a follow, and a
 * signed-in observer switches it to followed when the query answers true. The nested adapter maps
 * positions to a list of tab kinds and records each page's fragment tag, so a reselected tab can
 * scroll its page to the top.
 */
package com.dornetec.resplash.ui.artist

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.ResplashApplication
import com.dornetec.resplash.data.artist.Artist
import com.dornetec.resplash.data.artist.ArtistDetail
import com.dornetec.resplash.databinding.ActivityArtistDetailBinding
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.ui.base.BaseSwipeRecyclerViewFragment
import com.dornetec.resplash.ui.user.UserViewModel
import com.dornetec.resplash.util.TTADUtils
import com.dornetec.resplash.util.customtabs.CustomTabsHelper
import com.dornetec.resplash.util.loadUserIcon
import com.dornetec.resplash.util.setTextAndVisibility
import com.dornetec.resplash.util.setupActionBar
import com.dornetec.resplash.util.startLoginActivity
import com.dornetec.resplash.util.toast
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.google.android.material.tabs.TabLayout
import org.koin.androidx.viewmodel.ext.android.viewModel

class ArtistDetailActivity : BaseActivity(R.layout.activity_artist_detail) {

    override val viewModel: ArtistViewModel by viewModel()
    override val binding: ActivityArtistDetailBinding by viewBinding(CreateMethod.BIND)
    val userViewModel by viewModel<UserViewModel>()
    /**
     * Assigned only in setup, so reading it before the first detail emission throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fragmentPagerAdapter: UserFragmentPagerAdapter

    /**
     * Set first in onCreate; the !! there means a launch without EXTRA_ARTIST fails with
     * NullPointerException.
     */
    private lateinit var artist: Artist


    companion object {
        const val EXTRA_ALBUM_ID = "extra_album_id"
        const val EXTRA_USER_ID = "extra_user_id"
        const val EXTRA_ARTIST = "extra_artist"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        artist = intent.getParcelableExtra(EXTRA_ARTIST)!!
        // setup runs on every emission, so each new detail rebuilds the adapter and re-adds the
        // tab listener.
        viewModel.artistInfoLiveData(artist.pix_id.toString())
            .observe(this) { artistDetail ->
                setup(artistDetail)
            }
        viewModel.getVerticalArtistListings(artist.pix_id!!)
        viewModel.getLandscapeArtistListings(artist.pix_id!!)

        // The lambda captures a plain local value instead of reading the lateinit property later.
        val artistSnapshot = artist
        // Fires on every change of the signed-in user; a null value means signed out, and then no
        // follow query is made.
        ResplashApplication.userInfoLiveData.observe(this, Observer {
            if (it != null) {

                userViewModel?.selectUserFollow(artistSnapshot.pix_id.toString(),artistSnapshot.type!!)?.observe(this) {
                    // Only a true result changes the button; false leaves the label the layout or
                    // an earlier click set.
                    if (it) {
                        binding.moreTextView.text = getString(R.string.followed_artist)
                        binding.moreTextView.background = getDrawable(R.drawable.user_img_more_selected_bt_bg)
                    }
                }
            }

        })

        binding.moreTextView.setOnClickListener {
            if (ResplashApplication.userInfoLiveData.value != null) {
                // The label is flipped and the toast shown at once, without waiting for the
                // observed result, so the next click reads the new state from the text.
                if (binding.moreTextView.text == getString(R.string.followed_artist)) {
                    binding.moreTextView.text = getString(R.string.follow_artist)
                    binding.moreTextView.background = getDrawable(R.drawable.user_img_more_bt_bg)
                    userViewModel?.deleteUserFollow(
                        artist.pix_id.toString(),
                        artist.type!!
                    )?.observe(this) {
                    }
                    toast(R.string.cancel_follow_artist)

                } else {
                    binding.moreTextView.text = getString(R.string.followed_artist)
                    binding.moreTextView.background =
                        getDrawable(R.drawable.user_img_more_selected_bt_bg)
                    userViewModel?.addUserFollow(artist.pix_id.toString(), artist.type!!)
                        ?.observe(this) {
                        }

                    toast(R.string.followed_artist)

                }
            } else {
                // Signed-out users are sent to log in, and the follow state is left unchanged.
                startLoginActivity()
            }
        }

        // The detail ad loads only when the SDK reports that it initialised; otherwise nothing is
        // loaded.
        if (TTAdSdk.isInitSuccess()){
            TTADUtils.loadDetailAD(this, "artist")
        }

    }

    /**
     * The header mixes two sources: name and avatar come from the intent's Artist, while counts,
     * region and comment come from artistDetail.data.
     */
    private fun setup(artistDetail: ArtistDetail) {

        setupActionBar(R.id.toolbar) {
            binding.artistNameTextVew.text = artist.username
        }

        binding.backImageView.setOnClickListener {
            finish()
        }

        // setup pager
        fragmentPagerAdapter = UserFragmentPagerAdapter(
            this,
            supportFragmentManager,
            artist.username!!,
            artist.type!!,
            artistDetail
        )
        with(binding.viewPager) {
            adapter = fragmentPagerAdapter
            // A limit of 3 on each side covers every page of an adapter with at most three tabs,
            // so all pages and their recorded tags stay alive.
            offscreenPageLimit = 3
        }

        with(binding.tabLayout) {
            setupWithViewPager(binding.viewPager)
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                    // A null tab falls back to position 0, and the safe call skips pages that are
                    // not BaseSwipeRecyclerViewFragment or have no recorded tag.
                    fragmentPagerAdapter.getFragment(tab?.position ?: 0)?.scrollToTop()
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }
            })
        }

        binding.toolbar.setOnClickListener {
            binding.appBar.setExpanded(true)
        }

        invalidateOptionsMenu()
        // The loading view is hidden and the content shown only once the detail exists, which
        // keeps the empty header from appearing.
        binding.contentLoadingLayout.hide()
        binding.userContentLayout.visibility = View.VISIBLE

        binding.userImageView.loadUserIcon(artist.image_head)
        binding.userNameTextView.text = artist.username
        binding.photosCountTextView.text = artistDetail.data.photoCount.toString()
        binding.likesCountTextView.text = artistDetail.data.bookmarks.toString()
        binding.collectionsCountTextView.text = artistDetail.data.follows.toString()
        binding.locationTextView.setTextAndVisibility(artistDetail.data.region)
        binding.bioTextView.setTextAndVisibility(artistDetail.data.comment)
    }


    /**
     * Opens the URL in a custom tab styled with the theme stored in shared preferences.
     */
    private fun openUrlInBrowser(url: String) {

        val uri = Uri.parse(url)
        CustomTabsHelper.openCustomTab(
            this,
            uri,
            this.sharedPreferencesRepository.theme
        )
    }

    private fun goToTab(userFragment: UserFragmentPagerAdapter.UserFragment) {
        // -1 means this adapter has no tab of that kind, as with INFO for a non-artist type, and
        // then neither the page nor the app bar changes.
        val index = fragmentPagerAdapter.getFragmentIndexOfType(userFragment)
        if (index != -1) {
            binding.viewPager.currentItem = index
            binding.appBar.setExpanded(false)
        }
    }

    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed state;
     * the others stay started.
     */
    private class UserFragmentPagerAdapter(
        private val context: Context,
        private val fm: FragmentManager,
        private val userName: String,
        private val type: String,
        private val user: ArtistDetail
    ) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        enum class UserFragment(@StringRes val titleRes: Int) {
            VERTICAL(R.string.vertical),
            LANDSCAPE(R.string.landscape),
            INFO(R.string.info)
        }

        private val fragmentTypes: MutableList<UserFragment>
        private val fragmentTags = SparseArray<String>()

        /**
         * Example: type "artist" gives VERTICAL, LANDSCAPE and INFO, so getCount is 3. Any other
         * type, such as "user", gives only the first two, so INFO's index is -1.
         */
        init {
            fragmentTypes = mutableListOf()
            if ("artist" == type) {
                fragmentTypes.add(UserFragment.VERTICAL)
                fragmentTypes.add(UserFragment.LANDSCAPE)
                fragmentTypes.add(UserFragment.INFO)
            } else {
                fragmentTypes.add(UserFragment.VERTICAL)
                fragmentTypes.add(UserFragment.LANDSCAPE)
            }

        }

        fun getFragment(position: Int): BaseSwipeRecyclerViewFragment<*>? {
            // Tags exist only for positions that have passed through instantiateItem, so this
            // finds a fragment only after its page was created.
            val fragment = fm.findFragmentByTag(fragmentTags[position])
            return if (fragment is BaseSwipeRecyclerViewFragment<*>) fragment else null
        }

        /**
         * A position outside 0 until getCount throws IndexOutOfBoundsException.
         */
        fun getItemType(position: Int): UserFragment = fragmentTypes[position]

        fun getFragmentIndexOfType(type: UserFragment): Int = fragmentTypes.indexOf(type)

        override fun getItem(position: Int) = when (getItemType(position)) {
           
            UserFragment.VERTICAL-> VerticalArtistImgsFragment.newInstance()
            UserFragment.LANDSCAPE -> LandscapeArtistImgsFragment.newInstance()
            // Only the INFO page gets arguments: the detail under "extra_user" and the name under
            // "extra_user_name"; the other two pages take none.
            UserFragment.INFO -> ArtistDetailFragment.newInstance().apply {
                arguments = Bundle().apply {
                    putParcelable("extra_user", user)
                    putString("extra_user_name", userName)
                }
            }
        }

        /**
         * FragmentPagerAdapter chooses each fragment's tag itself, so recording it here is what
         * lets getFragment look pages up. Reused fragments pass through here as well, which keeps
         * the map current.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item = super.instantiateItem(container, position)
            (item as? Fragment)?.tag?.let { fragmentTags.put(position, it) }
            return item
        }

        /**
         * Each tab's title is the string resource of its enum kind, resolved with the activity
         * context.
         */
        override fun getPageTitle(position: Int) =
            context.getString(getItemType(position).titleRes)

        override fun getCount() = fragmentTypes.size

    }

}
