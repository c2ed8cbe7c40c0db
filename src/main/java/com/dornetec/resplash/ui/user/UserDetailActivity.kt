/*
 * Shows the profile of the user held in the application-wide user info LiveData: a header of
 * counts and text, plus a six-tab pager of that user's liked, collected and followed content. Each
 * non-null emission fills the header views and builds a fresh pager adapter, which is then
 * attached to the ViewPager and TabLayout. The adapter maps each position to a tab type through a
 * fixed ordered list and creates fragments by type. It records each created fragment's tag per
 * position, so getFragment can later fetch the live fragment from the FragmentManager.
 */
package com.dornetec.resplash.ui.user

import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.ResplashApplication
import com.dornetec.resplash.data.user.model.UserInfo
import com.dornetec.resplash.databinding.ActivityUserDetailBinding
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.ui.base.BaseSwipeRecyclerViewFragment
import com.dornetec.resplash.ui.photo.user.collected.LandscapeCollectedFragment
import com.dornetec.resplash.ui.photo.user.collected.VerticalCollectedFragment
import com.dornetec.resplash.ui.photo.user.follow.ArtistListFragment
import com.dornetec.resplash.ui.photo.user.follow.ShowCaseFragment
import com.dornetec.resplash.ui.photo.user.liked.LandscapeLikeFragment
import com.dornetec.resplash.ui.photo.user.liked.VerticalLikeFragment
import com.dornetec.resplash.util.loadUserIcon
import com.dornetec.resplash.util.setTextAndVisibility
import com.dornetec.resplash.util.setupActionBar
import com.google.android.material.tabs.TabLayout
import org.koin.androidx.viewmodel.ext.android.viewModel

class UserDetailActivity : BaseActivity(R.layout.activity_user_detail) {

    override val viewModel: UserViewModel by viewModel()
    override val binding: ActivityUserDetailBinding by viewBinding(CreateMethod.BIND)
    /**
     * Assigned only inside the observer below, so reading it before the first non-null user
     * arrives throws UninitializedPropertyAccessException.
     */
    internal lateinit var fragmentPagerAdapter: UserFragmentPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar(R.id.toolbar) {
            setTitle(getString(R.string.portfolio_hint))
            setDisplayHomeAsUpEnabled(true)
        }
        // Tapping the toolbar fully expands the collapsed app bar again.
        binding.toolbar.setOnClickListener {
            binding.appBar.setExpanded(true)
        }
        // The observer is bound to this activity's lifecycle. Null emissions are skipped and leave
        // the previous header in place. Each non-null emission replaces the adapter and adds one
        // more tab listener.
        ResplashApplication.userInfoLiveData.observe(this, { userInfo ->
            userInfo?.let { user ->
                binding.userImageView.loadUserIcon(user.imageHead)
                binding.userNameTextView.text = user.username
                // The photos, likes and collections views are relabelled here to show like,
                // collection and follow counts. A missing count shows as "0".
                binding.photosCountTextView.text = user.likeCount ?: "0"
                binding.photosTextView.text = getString(R.string.like)
                binding.likesCountTextView.text = user.collectCount ?: "0"
                binding.likesTextView.text = getString(R.string.collection)
                binding.collectionsCountTextView.text = user.followCount ?: "0"
                binding.collectionsTextView.text = getString(R.string.follow_other)
                binding.locationTextView.setTextAndVisibility(user.location)
                binding.bioTextView.setTextAndVisibility(user.comment)
                // A null username falls back to an empty string.
                fragmentPagerAdapter =
                    UserFragmentPagerAdapter(
                        this,
                        supportFragmentManager,
                        user.username ?: "",
                        user
                    )
                binding.viewPager.adapter = fragmentPagerAdapter
                // Keeps up to three pages on each side of the current one alive; with six tabs,
                // standing on tab 2 keeps pages 0 through 5 all alive.
                binding.viewPager.offscreenPageLimit = 3
                // Tab titles come from the adapter's getPageTitle, so the tabs follow the order of
                // fragmentTypes.
                binding.tabLayout.setupWithViewPager(binding.viewPager)
                binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab?) {}

                    override fun onTabUnselected(tab: TabLayout.Tab?) {}

                    override fun onTabReselected(tab: TabLayout.Tab?) {}
                })
            }
        })
        // Runs in onCreate before any observer callback, because LiveData delivers values only
        // once the activity is started. The content layout is therefore visible before the header
        // is filled.
        binding.contentLoadingLayout.hide()
        binding.userContentLayout.visibility = View.VISIBLE
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the selected page's fragment reaches
     * RESUMED, and off-screen pages stop at STARTED.
     */
    internal class UserFragmentPagerAdapter(
        private val context: Context,
        private val fm: FragmentManager,
        private val userName: String,
        private val user: UserInfo
    ) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Each entry carries its tab title; tab order comes from fragmentTypes, not from
         * declaration order.
         */
        enum class UserFragment(
            @StringRes val titleRes: Int
        ) {
            LIKE_VERTICAL(R.string.like_vertical),
            LIKE_LANDSCAPE(R.string.like_landscape),
            COLLECT_VERTICAL(R.string.collect_vertical),
            COLLECT_LANDSCAPE(R.string.collect_landscape),
            FOLLOW_SHOWCASE(R.string.follow_showcase),
            FOLLOW_USER(R.string.follow_user)
        }

        /**
         * Position-to-type table: index i is the tab at position i, and its size is the page
         * count.
         */
        private val fragmentTypes = mutableListOf<UserFragment>()
        /**
         * Filled lazily as pages are instantiated, so positions never shown have no entry.
         */
        private val fragmentTags = SparseArray<String>()

        init {
            fragmentTypes.add(UserFragment.LIKE_VERTICAL)
            fragmentTypes.add(UserFragment.LIKE_LANDSCAPE)
            fragmentTypes.add(UserFragment.COLLECT_VERTICAL)
            fragmentTypes.add(UserFragment.COLLECT_LANDSCAPE)
            fragmentTypes.add(UserFragment.FOLLOW_SHOWCASE)
            fragmentTypes.add(UserFragment.FOLLOW_USER)
        }

        /**
         * Yields null when the fragment isn't found or isn't a BaseSwipeRecyclerViewFragment,
         * because of the safe cast.
         */
        fun getFragment(position: Int): BaseSwipeRecyclerViewFragment<*>? {
            return fm.findFragmentByTag(fragmentTags[position])
                    as? BaseSwipeRecyclerViewFragment<*>
        }

        fun getItemType(position: Int): UserFragment {
            return fragmentTypes[position]
        }

        /**
         * Returns -1 for a type not in fragmentTypes.
         */
        fun getFragmentIndexOfType(type: UserFragment): Int {
            return fragmentTypes.indexOf(type)
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment with that position's tag already
         * exists, so each call builds a new instance.
         */
        override fun getItem(position: Int): Fragment {
            return when (getItemType(position)) {
                UserFragment.LIKE_VERTICAL -> VerticalLikeFragment.newInstance()
                UserFragment.LIKE_LANDSCAPE -> LandscapeLikeFragment.newInstance()
                UserFragment.COLLECT_VERTICAL -> VerticalCollectedFragment.newInstance()
                UserFragment.COLLECT_LANDSCAPE -> LandscapeCollectedFragment.newInstance()
                UserFragment.FOLLOW_SHOWCASE -> ShowCaseFragment()
                UserFragment.FOLLOW_USER -> ArtistListFragment.newInstance()
            }
        }

        // Remember the tag of each created fragment so getFragment can find it later
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // super either reattaches the fragment the FragmentManager already holds for this
            // position or calls getItem to create one.
            val item = super.instantiateItem(container, position)
            if (item is Fragment) {
                // A fragment without a tag is not recorded, and getFragment cannot find it.
                item.tag?.let { fragmentTags.put(position, it) }
            }
            return item
        }

        override fun getCount(): Int {
            return fragmentTypes.size
        }

        /**
         * For example, position 4 maps to FOLLOW_SHOWCASE and shows R.string.follow_showcase.
         */
        override fun getPageTitle(position: Int): String {
            return context.getString(getItemType(position).titleRes)
        }

    }

    companion object {
        /**
         * Intent extra keys; none of them is read within this activity.
         */
        const val EXTRA_USER_ID = "extra_user_id"
        const val EXTRA_ARTIST = "extra_artist"
        const val EXTRA_ALBUM_ID = "extra_album_id"
    }

}
