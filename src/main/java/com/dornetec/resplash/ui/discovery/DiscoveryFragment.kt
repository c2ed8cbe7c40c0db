/*
 * Shows five list pages in a ViewPager with a TabLayout whose tabs come from DiscoveryPage in
 * declaration order. The pager adapter builds each page in getItem and records the tag that
 * instantiateItem gives it, and getFragment looks pages up by that tag. Reselecting a tab uses
 * getFragment to scroll that page back to the top.
 */
package com.dornetec.resplash.ui.discovery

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
import com.dornetec.resplash.databinding.FragmentMainDiscoveryBinding
import com.dornetec.resplash.ui.artist.ArtistListFragment
import com.dornetec.resplash.ui.artist.GeneralUserListFragment
import com.dornetec.resplash.ui.base.BaseFragment
import com.dornetec.resplash.ui.base.BaseSwipeRecyclerViewFragment
import com.dornetec.resplash.ui.main.MainShowCaseFragment
import com.dornetec.resplash.ui.main.MainTBKFragment
import com.dornetec.resplash.ui.rank.RankListFragment
import com.google.android.material.tabs.TabLayout

/**
 * The Discovery tab of MainActivity: artists, general users, showcases, ranks and goods, one page
 * each. The pages take their view models from the activity (sharedViewModel).
 */
class DiscoveryFragment : BaseFragment() {

    override val layoutId = R.layout.fragment_main_discovery

    private val binding: FragmentMainDiscoveryBinding by viewBinding(CreateMethod.BIND)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val pagerAdapter = DiscoveryFragmentPagerAdapter(requireActivity(), childFragmentManager)
        binding.viewPager.adapter = pagerAdapter
        // A limit equal to the page count keeps every page alive once created, so switching tabs
        // does not rebuild a page's list.
        binding.viewPager.offscreenPageLimit = DiscoveryFragmentPagerAdapter.DiscoveryPage.values().size
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            // A reselected tab whose page is not yet created, or is not a
            // BaseSwipeRecyclerViewFragment, is ignored.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                tab?.let { pagerAdapter.getFragment(it.position)?.scrollToTop() }
            }
        })
    }

    /**
     * Fragment pager adapter over DiscoveryPage; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only
     * the visible page is resumed.
     */
    class DiscoveryFragmentPagerAdapter(
        private val context: Context,
        private val fm: FragmentManager,
    ) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Position to fragment tag, filled in instantiateItem. Restored pages are returned without
         * getItem being called, so the tag is the way to find them.
         */
        private val fragmentTags = SparseArray<String>()

        fun getFragment(position: Int): BaseSwipeRecyclerViewFragment<*>? =
            fm.findFragmentByTag(fragmentTags.get(position)) as? BaseSwipeRecyclerViewFragment<*>

        /**
         * Declaration order sets tab order.
         */
        enum class DiscoveryPage(@StringRes val titleRes: Int) {
            // getItem's when is exhaustive, so each new page also needs a branch there.
            ARTIST(R.string.artist),
            GENERAL_USER(R.string.general_user),
            SHOWCASE(R.string.showcase),
            RANK(R.string.rank),
            GOODS(R.string.goods)
        }

        /**
         * Position is the enum ordinal; a position outside 0 until the page count throws.
         */
        private fun getItemType(position: Int) = DiscoveryPage.values()[position]

        override fun getItem(position: Int): Fragment {
            return when (getItemType(position)) {
                DiscoveryPage.ARTIST -> ArtistListFragment.newInstance()
                DiscoveryPage.GENERAL_USER -> GeneralUserListFragment.newInstance()
                DiscoveryPage.SHOWCASE -> MainShowCaseFragment.newInstance()
                DiscoveryPage.RANK -> RankListFragment.newInstance()
                DiscoveryPage.GOODS -> MainTBKFragment.newInstance()
            }
        }

        /**
         * Records the tag of whatever the base returns, whether new or restored, before
         * getFragment may need it.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return super.instantiateItem(container, position).apply {
                (this as? Fragment)?.tag?.let {
                    fragmentTags.put(position, it)
                }
            }
        }

        override fun getPageTitle(position: Int): String {
            return context.getString(getItemType(position).titleRes)
        }

        override fun getCount(): Int = DiscoveryPage.values().size
    }
}
