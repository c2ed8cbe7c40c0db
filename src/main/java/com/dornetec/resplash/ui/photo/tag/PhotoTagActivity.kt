/*
 * Hosts a two-tab pager for one tag, whose name comes from the launching intent and is also used
 * as the toolbar title. A private FragmentPagerAdapter builds a vertical and a landscape tag
 * fragment, both given the tag name in their arguments. It also records the tag the
 * FragmentManager assigns to each page, so that reselecting a tab can find that page and scroll it
 * to the top. setupWithViewPager binds the tabs to the pager, so tab titles come from
 * getPageTitle.
 */
package com.dornetec.resplash.ui.photo.tag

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

class PhotoTagActivity : BaseActivity(R.layout.activity_category_detail) {

    override val viewModel: MainViewModel by viewModel()

    override val binding: ActivityCategoryDetailBinding
            by viewBinding(CreateMethod.BIND)

    private lateinit var fragmentPagerAdapter: PhotoFragmentPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tagName = intent.getStringExtra(EXTRA_TAG_NAME)

        setupActionBar(R.id.toolbar) {
            title = tagName
        }

        fragmentPagerAdapter = PhotoFragmentPagerAdapter(this, tagName, supportFragmentManager)
        binding.viewPager.apply {
            adapter = fragmentPagerAdapter
            // With only two pages, a limit of 2 keeps both alive;
            // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT still resumes only the visible one.
            offscreenPageLimit = 2
        }

        binding.tabLayout.tabLayout.apply {
            setupWithViewPager(binding.viewPager)
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Do nothing
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    // Do nothing
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                    // A null tab falls back to page 0; getFragment returns null if that page has
                    // not been instantiated yet, and then no scroll happens.
                    val recyclerViewFragment =
                        fragmentPagerAdapter.getFragment(tab?.position ?: 0)
                    recyclerViewFragment?.scrollToTop()
                }
            })
        }
    }

    private class PhotoFragmentPagerAdapter(
        private val context: Context,
        private val tagName: String?,
        private val fm: FragmentManager
    ) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * The index in this list is the pager position, so init makes VERTICAL position 0 and
         * LANDSCAPE position 1.
         */
        private val fragmentTypes = mutableListOf<CategoryFragment>()
        /**
         * Maps position to FragmentManager tag and is filled by instantiateItem;
         * FragmentPagerAdapter creates and restores the fragments itself, so lookup by tag is how
         * this adapter reaches them.
         */
        private val fragmentTags = SparseArray<String>()

        enum class CategoryFragment(@StringRes val titleRes: Int) {
            VERTICAL(R.string.vertical),
            LANDSCAPE(R.string.landscape)
        }

        init {
            fragmentTypes.add(CategoryFragment.VERTICAL)
            fragmentTypes.add(CategoryFragment.LANDSCAPE)
        }

        fun getFragment(position: Int): BaseSwipeRecyclerViewFragment<*>? {
            return fm.findFragmentByTag(
                fragmentTags[position]
            ) as? BaseSwipeRecyclerViewFragment<*>
        }

        fun getItemType(position: Int) = fragmentTypes[position]

        /**
         * Returns -1 when the type is not in fragmentTypes.
         */
        fun getFragmentIndexOfType(type: CategoryFragment) = fragmentTypes.indexOf(type)

        /**
         * Called only when the FragmentManager holds no fragment for this position yet; both
         * branches store the tag name under the same key, including a null tagName.
         */
        override fun getItem(position: Int): Fragment {
            return when (getItemType(position)) {
                CategoryFragment.VERTICAL ->
                    VerticalPhotoTagFragment.newInstance().apply {
                        arguments = Bundle().apply {
                            putString(LandscapePhotoTagFragment.EXTRA_TAG_NAME, tagName)
                        }
                    }
                CategoryFragment.LANDSCAPE ->
                    LandscapePhotoTagFragment.newInstance()
                        .apply {
                            arguments = Bundle().apply {
                                putString(LandscapePhotoTagFragment.EXTRA_TAG_NAME, tagName)
                            }
                        }
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position)
            // super returns either an existing fragment or a newly added one; recording its tag
            // here keeps getFragment working after a restore as well.
            if (fragment is Fragment) fragment.tag?.let { fragmentTags.put(position, it) }
            return fragment
        }

        override fun getPageTitle(position: Int): String {
            return context.getString(getItemType(position).titleRes)
        }

        override fun getCount() = fragmentTypes.size
    }

    companion object {
        const val EXTRA_TAG_ID = "extra_tag_id"
        const val EXTRA_TAG_NAME = "extra_tag_name"
    }
}
