/*
 * Runs a keyword search whose results appear on two pager pages, portrait photos and showcases,
 * built from the SearchPage enum. The activity owns the SearchViewModel and pushes each query into
 * it from the keyboard's search action; the pages show what that model produces. The pager adapter
 * records each attached page's tag, so a reselected tab can scroll that page back to the top.
 */
package com.dornetec.resplash.ui.search

import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.databinding.ActivitySearchBinding
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.ui.base.BaseSwipeRecyclerViewFragment
import com.dornetec.resplash.util.setupActionBar
import com.google.android.material.tabs.TabLayout
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Search by keyword: a query field in the toolbar, the matching portrait photos and showcases on two
 * pages. The query is sent to SearchViewModel when the keyboard's search action is pressed.
 */
class SearchActivity : BaseActivity(R.layout.activity_search) {

    override val viewModel: SearchViewModel by viewModel()

    override val binding: ActivitySearchBinding by viewBinding(CreateMethod.BIND)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupActionBar(R.id.toolbar) {
            title = ""
            setDisplayHomeAsUpEnabled(true)
        }

        val pagerAdapter = SearchFragmentPagerAdapter(this, supportFragmentManager)
        binding.viewPager.adapter = pagerAdapter
        // Both pages stay attached, so switching tabs keeps each result list.
        binding.viewPager.offscreenPageLimit = 2
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {
                tab?.let { pagerAdapter.getFragment(it.position)?.scrollToTop() }
            }
        })

        // Returning true consumes the search action; any other action returns false and gets the
        // default handling.
        binding.searchEditText.setOnEditorActionListener { textView, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The text is trimmed, so "  sea " is sent as "sea"; an empty field still sends an
                // empty query.
                viewModel.updateQuery(textView.text.toString().trim())
                true
            } else false
        }
    }

    /**
     * Up closes this screen instead of navigating to a parent activity.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private class SearchFragmentPagerAdapter(
        private val context: Context,
        private val fm: FragmentManager
    ) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        private val fragmentTags = SparseArray<String>()

        /**
         * Entry order is the page order and the entry count is the page count, so adding an entry
         * adds a tab, and the exhaustive when in getItem then requires a fragment for it.
         */
        enum class SearchPage(@StringRes val titleRes: Int) {
            PHOTO(R.string.vertical),
            SHOWCASE(R.string.showcase)
        }

        fun getFragment(position: Int): BaseSwipeRecyclerViewFragment<*>? =
            fm.findFragmentByTag(fragmentTags[position]) as? BaseSwipeRecyclerViewFragment<*>

        /**
         * A position outside the enum throws; the pager passes only positions from 0 until
         * getCount.
         */
        private fun getItemType(position: Int) = SearchPage.values()[position]

        override fun getItem(position: Int): Fragment {
            return when (getItemType(position)) {
                SearchPage.PHOTO -> SearchVerticalPhotoFragment.newInstance()
                SearchPage.SHOWCASE -> SearchShowcaseFragment.newInstance()
            }
        }

        /**
         * Returns the page the fragment manager still holds when there is one, and in both cases
         * records its tag for getFragment.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position)
            if (fragment is Fragment) fragment.tag?.let { fragmentTags.put(position, it) }
            return fragment
        }

        override fun getPageTitle(position: Int): String = context.getString(getItemType(position).titleRes)

        override fun getCount() = SearchPage.values().size
    }
}
