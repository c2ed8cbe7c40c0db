/*
 * Hosts a two-tab pager for one video category. The category id and name come from the launching
 * intent, and the name becomes the toolbar title. The id is placed in the arguments of both the
 * new and hot list fragments. As each page is instantiated, the pager adapter records that
 * fragment's tag, so reselecting a tab can find the live fragment in the fragment manager and
 * scroll it to the top.
 */
package com.dornetec.resplash.ui.video.category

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
import com.dornetec.resplash.util.setupActionBar
import com.google.android.material.tabs.TabLayout

import org.koin.androidx.viewmodel.ext.android.viewModel

class VideoCategoryDetailActivity :
    BaseActivity(R.layout.activity_category_detail) {

    override val viewModel: MainViewModel by viewModel()

    override val binding: ActivityCategoryDetailBinding by viewBinding(CreateMethod.BIND)

    private lateinit var fragmentPagerAdapter: PhotoFragmentPagerAdapter

    private var cid: String? = null

    private var categoryName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        cid = intent.getStringExtra(EXTRA_CID)
        categoryName = intent.getStringExtra(EXTRA_NAME)

        setupActionBar(R.id.toolbar) {
            title = categoryName
            setDisplayHomeAsUpEnabled(true)
        }

        fragmentPagerAdapter = PhotoFragmentPagerAdapter(this, supportFragmentManager, cid)

        binding.viewPager.apply {
            adapter = fragmentPagerAdapter
            // A limit of two covers both tabs, so neither fragment is destroyed when the user
            // switches pages.
            offscreenPageLimit = 2
        }

        binding.tabLayout.tabLayout.apply {
            setupWithViewPager(binding.viewPager)
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                    // A null tab falls back to position 0. The lookup yields null before that page
                    // is instantiated or when the fragment is not a BaseSwipeRecyclerViewFragment,
                    // and in that case nothing scrolls.
                    val fragment = fragmentPagerAdapter.getFragment(tab?.position ?: 0)
                    fragment?.scrollToTop()
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {}

                override fun onTabUnselected(tab: TabLayout.Tab?) {}
            })
        }
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed and the other
     * page stays started.
     */
    private class PhotoFragmentPagerAdapter(
        private val context: Context,
        private val fm: FragmentManager,
        private val cid: String?
    ) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        enum class CategoryFragment(@StringRes val titleRes: Int) {
            NEW(R.string.home),
            HOT(R.string.hot)
        }

        private val fragmentTypes = arrayListOf<CategoryFragment>()
        /**
         * Maps each position to a fragment tag and is filled by instantiateItem. It stays empty
         * until the pager creates or reattaches a page.
         */
        private val fragmentTags = SparseArray<String>()

        init {
            fragmentTypes.add(CategoryFragment.NEW)
            fragmentTypes.add(CategoryFragment.HOT)
        }

        fun getFragment(position: Int): BaseSwipeRecyclerViewFragment<*>? {
            val tag = fragmentTags[position]
            return fm.findFragmentByTag(tag) as? BaseSwipeRecyclerViewFragment<*>
        }

        fun getItemType(position: Int): CategoryFragment {
            return fragmentTypes[position]
        }

        fun getFragmentIndexOfType(type: CategoryFragment): Int {
            return fragmentTypes.indexOf(type)
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment for the position exists yet. After
         * recreation, the fragment manager restores the old fragment and its saved arguments
         * instead.
         */
        override fun getItem(position: Int): Fragment {
            val type = getItemType(position)
            return when (type) {
                CategoryFragment.NEW -> NewVideoCategoryDetailFragment.newInstance()
                    .apply { arguments = Bundle().apply { putString(EXTRA_CID, cid) } }
                CategoryFragment.HOT -> HotVideoCategoryDetailFragment.newInstance()
                    .apply { arguments = Bundle().apply { putString(EXTRA_CID, cid) } }
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position)
            if (fragment is Fragment) {
                // The superclass returns an existing or new fragment tagged from the pager id and
                // item id. Recording the tag here therefore also covers fragments restored after
                // recreation.
                fragment.tag?.let { fragmentTags.put(position, it) }
            }
            return fragment
        }

        /**
         * The title follows fragmentTypes order: position 0 gives R.string.home and position 1
         * gives R.string.hot.
         */
        override fun getPageTitle(position: Int) = context.getString(getItemType(position).titleRes)

        override fun getCount() = fragmentTypes.size
    }

    companion object {

        const val EXTRA_CID = "extra_cid"

        const val EXTRA_NAME = "extra_name"
    }
}
