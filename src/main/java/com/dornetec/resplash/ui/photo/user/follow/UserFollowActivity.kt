/*
 * Shows a two-tab pager under a toolbar titled with the my_follow string. A private
 * FragmentPagerAdapter builds a ShowCaseFragment and an ArtistListFragment for the tabs. As each
 * page is instantiated, the adapter records that fragment's tag against its position. Reselecting
 * a tab then uses the recorded tag to find the live fragment in the FragmentManager and scroll it
 * to the top. Because of this, a lookup only succeeds after instantiateItem has run for that
 * position.
 */
package com.dornetec.resplash.ui.photo.user.follow

import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.databinding.ActivityCategoryDetailBinding
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.ui.base.BaseSwipeRecyclerViewFragment
import com.dornetec.resplash.ui.photo.detail.WallPhotoDetailViewModel
import com.dornetec.resplash.util.setupActionBar
import com.google.android.material.tabs.TabLayout
import org.koin.androidx.viewmodel.ext.android.viewModel

class UserFollowActivity : BaseActivity(R.layout.activity_category_detail) {

    override val viewModel: WallPhotoDetailViewModel by viewModel()

    override val binding: ActivityCategoryDetailBinding by viewBinding(CreateMethod.BIND)

    private lateinit var fragmentPagerAdapter: PhotoFragmentPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupActionBar(R.id.toolbar) {
            title = getString(R.string.my_follow)
            setDisplayHomeAsUpEnabled(true)
        }

        fragmentPagerAdapter = PhotoFragmentPagerAdapter(this, supportFragmentManager)
        binding.viewPager.apply {
            adapter = fragmentPagerAdapter
            // With only two pages, a limit of 2 keeps both pages instantiated together instead of
            // tearing one down on a swipe.
            offscreenPageLimit = 2
        }
        binding.tabLayout.tabLayout.apply {
            // Builds one tab per adapter page, labelled by getPageTitle, and keeps the tab
            // selection in step with the pager.
            setupWithViewPager(binding.viewPager)

            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                    // A null tab falls back to position 0. If no fragment is found or it is not a
                    // BaseSwipeRecyclerViewFragment, the lookup gives null and nothing scrolls.
                    val fragment = fragmentPagerAdapter.getFragment(tab?.position ?: 0)
                    fragment?.scrollToTop()
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }
            })
        }
    }

    /**
     * With this behaviour only the visible page reaches the resumed state, and the other page
     * stays capped at started.
     */
    private class PhotoFragmentPagerAdapter(
        private val context: Context,
        private val fm: FragmentManager
    ) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        enum class CategoryFragment(@StringRes val titleRes: Int) {
            SHOWCASE(R.string.collections),
            ARTIST(R.string.artist),
        }

        /**
         * The list order fixes the tab positions (SHOWCASE is 0, ARTIST is 1), and getItem,
         * getPageTitle and getCount all index into it.
         */
        private val fragmentTypes = mutableListOf<CategoryFragment>().apply {
            add(CategoryFragment.SHOWCASE)
            add(CategoryFragment.ARTIST)
        }

        /**
         * Maps each page position to its fragment's tag and is filled only by instantiateItem.
         */
        private val fragmentTags = SparseArray<String>()

        fun getFragment(position: Int): BaseSwipeRecyclerViewFragment<*>? =
            fm.findFragmentByTag(fragmentTags.get(position)) as? BaseSwipeRecyclerViewFragment<*>

        fun getItemType(position: Int) = fragmentTypes[position]

        /**
         * Returns -1 for a type that is not in the list.
         */
        fun getFragmentIndexOfType(type: CategoryFragment) = fragmentTypes.indexOf(type)

        /**
         * The FragmentManager calls this only when it holds no fragment for the position, and each
         * call creates a new instance.
         */
        override fun getItem(position: Int): Fragment = when (getItemType(position)) {
            CategoryFragment.SHOWCASE -> ShowCaseFragment()
            CategoryFragment.ARTIST -> ArtistListFragment()
        }

        /**
         * The base method also returns fragments restored after recreation without calling
         * getItem, so capturing the tag here covers those too.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return super.instantiateItem(container, position).also {
                (it as? Fragment)?.tag?.let { tag ->
                    fragmentTags.put(position, tag)
                }
            }
        }

        /**
         * For example, position 1 maps to ARTIST, which gives the R.string.artist text.
         */
        override fun getPageTitle(position: Int): String =
            context.getString(getItemType(position).titleRes)

        override fun getCount() = fragmentTypes.size

    }

    companion object {
        const val EXTRA_CID = "extra_cid"
        const val EXTRA_NAME = "extra_name"
    }
}
