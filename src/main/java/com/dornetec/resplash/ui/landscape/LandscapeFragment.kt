/*
 * Shows three landscape pages (new photos, hot photos and a category list) as tabs over a
 * ViewPager, and scrolls the current page back to the top when its tab is tapped again.
 * onViewCreated builds a PhotoFragmentPagerAdapter, attaches it to the pager and then binds the
 * TabLayout to the pager. The adapter maps each position to a CategoryFragment entry for both the
 * page fragment and its title. It also records the tag of each fragment it instantiates, so that
 * the reselect handler can find the live page through the child FragmentManager.
 */
package com.dornetec.resplash.ui.landscape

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
import com.dornetec.resplash.databinding.FragmentMainLandscapeBinding
import com.dornetec.resplash.ui.base.BaseFragment
import com.dornetec.resplash.ui.base.BaseSwipeRecyclerViewFragment
import com.dornetec.resplash.ui.category.landscape.LandscapeCategoryListFragment
import com.dornetec.resplash.ui.main.MainViewModel
import com.google.android.material.tabs.TabLayout
import org.koin.androidx.viewmodel.ext.android.viewModel

class LandscapeFragment : BaseFragment() {

    val viewModel by viewModel<MainViewModel>()

    private lateinit var fragmentPagerAdapter: PhotoFragmentPagerAdapter

    override val layoutId: Int
        get() = R.layout.fragment_main_landscape

    private val binding by viewBinding<FragmentMainLandscapeBinding>(CreateMethod.BIND)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // childFragmentManager makes the page fragments children of this fragment, so they are
        // saved and restored along with it.
        fragmentPagerAdapter = PhotoFragmentPagerAdapter(requireActivity(), childFragmentManager)
        binding.viewPager.adapter = fragmentPagerAdapter
        // With three pages, a limit of 3 keeps every created page attached, so switching tabs does
        // not rebuild their lists.
        binding.viewPager.offscreenPageLimit = 3
        // This must follow setting the adapter, because setupWithViewPager fills the tabs from the
        // adapter's count and page titles.
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                // A null tab falls back to position 0. If no fragment is found for the position,
                // or the one found is not a BaseSwipeRecyclerViewFragment, the safe cast yields
                // null and nothing scrolls.
                val fragment = fragmentPagerAdapter.getFragment(tab?.position ?: 0)
                fragment?.scrollToTop()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // do nothing
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // do nothing
            }
        })
    }

    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps off-screen pages at most STARTED, so only the
     * visible page is resumed.
     */
    private class PhotoFragmentPagerAdapter(private val context: Context, private val fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        enum class CategoryFragment(@StringRes val titleRes: Int) {
            NEW(R.string.home),
            HOT(R.string.hot),
            CATEGORY(R.string.category)
        }

        private val fragmentTypes = ArrayList<CategoryFragment>()

        // Tags of the instantiated page fragments, keyed by position
        private val fragmentTags = SparseArray<String>()

        /**
         * The insertion order sets the tab order: position 0 is NEW, 1 is HOT and 2 is CATEGORY.
         */
        init {
            fragmentTypes.add(CategoryFragment.NEW)
            fragmentTypes.add(CategoryFragment.HOT)
            fragmentTypes.add(CategoryFragment.CATEGORY)
        }

        fun getFragment(position: Int): BaseSwipeRecyclerViewFragment<*>? =
                fm.findFragmentByTag(fragmentTags[position]) as? BaseSwipeRecyclerViewFragment<*>

        fun getItemType(position: Int): CategoryFragment = fragmentTypes[position]

        /**
         * Returns -1 when the type is not in the list.
         */
        fun getFragmentIndexOfType(type: CategoryFragment): Int = fragmentTypes.indexOf(type)

        override fun getItem(position: Int): Fragment =
                when (getItemType(position)) {
                    CategoryFragment.NEW -> LandscapeNewPhotoFragment.newInstance()
                    CategoryFragment.HOT -> LandscapeHotPhotoFragment.newInstance()
                    CategoryFragment.CATEGORY -> LandscapeCategoryListFragment.newInstance()
                }

        /**
         * FragmentPagerAdapter reuses a fragment already held by the FragmentManager, for example
         * after recreation, without calling getItem. The tag is therefore captured here, the path
         * taken by both new and restored pages.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item = super.instantiateItem(container, position)
            (item as? Fragment)?.tag?.let { tag ->
                fragmentTags.put(position, tag)
            }
            return item
        }

        override fun getPageTitle(position: Int): String {
            return context.getString(getItemType(position).titleRes)
        }

        override fun getCount(): Int {
            return fragmentTypes.size
        }
    }
}
