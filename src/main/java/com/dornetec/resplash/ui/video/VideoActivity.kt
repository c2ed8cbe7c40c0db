/*
 * Hosts the video section as three tabbed pages (new, hot and category lists) in a ViewPager
 * linked to a TabLayout. The private pager adapter builds each page from a fixed list of page
 * types, and it records the fragment tag of every page it instantiates. Reselecting a tab uses
 * those tags to find the page's fragment and scroll it to the top. The adapter must therefore have
 * instantiated a page before reselection can reach it.
 */
package com.dornetec.resplash.ui.video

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
import com.dornetec.resplash.ui.main.MainViewModel
import com.dornetec.resplash.ui.video.category.VideoCategoryListFragment
import com.dornetec.resplash.util.setupActionBar
import com.google.android.material.tabs.TabLayout
import org.koin.androidx.viewmodel.ext.android.viewModel

class VideoActivity : BaseActivity(R.layout.activity_category_detail) {

    override val viewModel: MainViewModel by viewModel()
    override val binding: ActivityCategoryDetailBinding by viewBinding(CreateMethod.BIND)
    private lateinit var fragmentPagerAdapter: PhotoFragmentPagerAdapter

    companion object {
        const val EXTRA_CID = "extra_cid"
        const val EXTRA_NAME = "extra_name"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar(R.id.toolbar) {
            title = getString(R.string.order_video)
            setDisplayHomeAsUpEnabled(true)
        }
        // The context is kept only to resolve page titles from string resources.
        fragmentPagerAdapter = PhotoFragmentPagerAdapter(this, supportFragmentManager)
        binding.viewPager.adapter = fragmentPagerAdapter
        // With three pages, a limit of 4 keeps every page alive, so a page's tagged fragment stays
        // findable while other tabs are shown.
        binding.viewPager.offscreenPageLimit = 4
        binding.tabLayout.tabLayout.setupWithViewPager(binding.viewPager)
        binding.tabLayout.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                // A null tab falls back to position 0, the NEW page. Nothing happens when no
                // fragment is found or when the page is not a BaseSwipeRecyclerViewFragment.
                val fragment = fragmentPagerAdapter.getFragment(tab?.position ?: 0)
                fragment?.scrollToTop()
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabSelected(tab: TabLayout.Tab?) {}
        })
    }

    private class PhotoFragmentPagerAdapter(
            private val context: Context, private val fm: FragmentManager
    ) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        enum class CategoryFragment(@StringRes val titleRes: Int) {
            NEW(R.string.home), HOT(R.string.hot), CATEGORY(R.string.category)
        }

        /**
         * The order here sets the positions: NEW is 0, HOT is 1 and CATEGORY is 2. Reordering this
         * list moves the tabs, and getFragmentIndexOfType returns -1 for a type that is absent.
         */
        private val fragmentTypes = ArrayList<CategoryFragment>(
                listOf(CategoryFragment.NEW, CategoryFragment.HOT, CategoryFragment.CATEGORY)
        )
        private val fragmentTags = SparseArray<String>()


        /**
         * An unrecorded position gives a null tag, which finds no fragment, so the result is null.
         */
        fun getFragment(position: Int): BaseSwipeRecyclerViewFragment<*>? {
            val fragment = fm.findFragmentByTag(fragmentTags[position])
            return if (fragment is BaseSwipeRecyclerViewFragment<*>) fragment else null
        }

        /**
         * Throws IndexOutOfBoundsException for a position outside 0 until the count.
         */
        fun getItemType(position: Int): CategoryFragment {
            return fragmentTypes[position]
        }

        fun getFragmentIndexOfType(type: CategoryFragment): Int {
            return fragmentTypes.indexOf(type)
        }

        override fun getItem(position: Int): Fragment {
            return when (getItemType(position)) {
                CategoryFragment.NEW -> NewVideoListFragment.newInstance()
                CategoryFragment.HOT -> HotVideoListFragment.newInstance()
                CategoryFragment.CATEGORY -> VideoCategoryListFragment.newInstance()
            }
        }

        /**
         * FragmentPagerAdapter reuses a fragment that already exists under its generated tag and
         * calls getItem only when none exists. Pages restored after recreation never pass through
         * getItem, so recording the tag here is the only way getFragment can find them.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item = super.instantiateItem(container, position)
            if (item is Fragment) {
                item.tag?.let { fragmentTags.put(position, it) }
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
