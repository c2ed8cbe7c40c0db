/*
 * Shows one category's photos in two tabs, NEW first and HOT second, reading the category id and
 * name from the launching intent and using the name as the toolbar title. Each page fragment
 * receives the id in its arguments under the same key the intent used. The pager adapter records
 * the tag of every page fragment as the pager instantiates it. Reselecting a tab uses that tag to
 * find the page in the FragmentManager and scroll its list to the top.
 */
package com.dornetec.resplash.ui.category.landscape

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

class LandscapeCategoryDetailActivity : BaseActivity(R.layout.activity_category_detail) {
    override val viewModel: MainViewModel by viewModel()
    override val binding: ActivityCategoryDetailBinding by viewBinding(CreateMethod.BIND)

    /**
     * Assigned in onCreate before the tab listener is added, so the listener can always read it.
     */
    private lateinit var fragmentPagerAdapter: PhotoFragmentPagerAdapter

    private var cid: String? = null
    private var categoryName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Either extra may be missing, which leaves the field null; a null cid is still passed on
        // to both pages.
        cid = intent.getStringExtra(EXTRA_CID)
        categoryName = intent.getStringExtra(EXTRA_NAME)

        setupActionBar(R.id.toolbar) {
            setTitle(categoryName)
            setDisplayHomeAsUpEnabled(true)
        }

        // supportFragmentManager is passed so that getFragment can search the same manager that
        // holds the page fragments.
        fragmentPagerAdapter = PhotoFragmentPagerAdapter(this, supportFragmentManager, cid)
        binding.viewPager.adapter = fragmentPagerAdapter
        // There are only two pages, so a limit of 2 keeps both attached and switching tabs does
        // not rebuild a page.
        binding.viewPager.offscreenPageLimit = 2
        with(binding.tabLayout.tabLayout) {
            // The tabs are built from the adapter's count and getPageTitle, so tab order follows
            // fragmentTypes.
            setupWithViewPager(binding.viewPager)
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {}
                override fun onTabUnselected(tab: TabLayout.Tab?) {}
                override fun onTabReselected(tab: TabLayout.Tab?) {
                    // A null tab falls back to page 0. If no fragment is found, the safe call
                    // skips the scroll.
                    fragmentPagerAdapter.getFragment(tab?.position ?: 0)?.scrollToTop()
                }
            })
        }
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches RESUMED; the other
     * kept page stops at STARTED.
     */
    private class PhotoFragmentPagerAdapter(
        private val context: Context,
        private val fm: FragmentManager,
        private val cid: String?
    ) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * The list order sets the page positions, so NEW is 0 and HOT is 1.
         */
        private val fragmentTypes = mutableListOf<CategoryFragment>()
        // Tags of the instantiated fragments, keyed by page position
        private val fragmentTags = SparseArray<String>()

        init {
            fragmentTypes.add(CategoryFragment.NEW)
            fragmentTypes.add(CategoryFragment.HOT)
        }

        /**
         * A position that was never instantiated has no stored tag. The cast gives null if the
         * found fragment is not a BaseSwipeRecyclerViewFragment.
         */
        fun getFragment(position: Int): BaseSwipeRecyclerViewFragment<*>? {
            return fm.findFragmentByTag(fragmentTags[position]) as? BaseSwipeRecyclerViewFragment<*>
        }

        fun getItemType(position: Int) = fragmentTypes[position]

        /**
         * indexOf gives -1 for a type that is not in fragmentTypes.
         */
        fun getFragmentIndexOfType(type: CategoryFragment): Int {
            return fragmentTypes.indexOf(type)
        }

        /**
         * The when is an expression over the enum, so adding an enum value will not compile until
         * a branch is added here.
         */
        override fun getItem(position: Int): Fragment {
            return when (getItemType(position)) {
                CategoryFragment.NEW -> {
                    LandscapeNewCategoryPhotoFragment.newInstance().apply {
                        arguments = Bundle().apply {
                            putString(EXTRA_CID, cid)
                        }
                    }
                }
                CategoryFragment.HOT -> {
                    LandscapeHotCategoryPhotoFragment.newInstance().apply {
                        arguments = Bundle().apply {
                            putString(EXTRA_CID, cid)
                        }
                    }
                }
            }
        }

        /**
         * The tag is recorded here rather than in getItem because super can return a fragment the
         * FragmentManager already holds, for example after recreation, without calling getItem
         * again.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item = super.instantiateItem(container, position)
            if (item is Fragment) {
                item.tag?.let {
                    fragmentTags.put(position, it)
                }
            }
            return item
        }

        /**
         * The title comes from the enum's string resource, so page titles change with the locale.
         */
        override fun getPageTitle(position: Int): String {
            return context.getString(getItemType(position).titleRes)
        }

        override fun getCount(): Int {
            return fragmentTypes.size
        }

        /**
         * Each value carries the string resource used as its tab title.
         */
        enum class CategoryFragment(@StringRes val titleRes: Int) {
            NEW(R.string.home),
            HOT(R.string.hot),
        }
    }

    /**
     * These are the keys callers must use for the intent extras; EXTRA_CID is also the argument
     * key read by the page fragments.
     */
    companion object {
        const val EXTRA_CID = "extra_cid"
        const val EXTRA_NAME = "extra_name"
    }
}
