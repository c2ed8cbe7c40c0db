/*
 * Reads a category id and name from the launching intent, titles the toolbar with the name, and
 * shows that category's photos on two tabbed pages. A private pager adapter builds one fragment
 * per entry of its type list and passes the id to each in its arguments. Each time a page is
 * instantiated, the adapter records the tag the fragment manager gave that fragment. When a tab is
 * reselected, the listener uses the recorded tag to find the page fragment and scroll it to the
 * top.
 */
package com.dornetec.resplash.ui.category.vertical

import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import android.view.ViewGroup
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

class CategoryDetailActivity : BaseActivity(R.layout.activity_category_detail) {

    /**
     * Both are set from intent extras in onCreate and stay null when an extra is missing; cid is
     * passed on to each page unchanged.
     */
    private var cid: String? = null
    private var categoryName: String? = null

    override val binding: ActivityCategoryDetailBinding by viewBinding(CreateMethod.BIND)
    override val viewModel: MainViewModel by viewModel()

    private lateinit var fragmentPagerAdapter: PhotoFragmentPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cid = intent.getStringExtra(EXTRA_CID)
        categoryName = intent.getStringExtra(EXTRA_NAME)

        setupActionBar(R.id.toolbar) {
            setTitle(categoryName)
            setDisplayHomeAsUpEnabled(true)
        }

        // Assigned before the tab listener is registered, because the listener reads this lateinit
        // field whenever a tab is reselected.
        fragmentPagerAdapter = PhotoFragmentPagerAdapter(this, supportFragmentManager, cid)

        binding.viewPager.adapter = fragmentPagerAdapter
        // There are only two pages, so a limit of 2 keeps both page fragments attached once they
        // have been created.
        binding.viewPager.offscreenPageLimit = 2
        // The tab texts come from the adapter's getPageTitle.
        binding.tabLayout.tabLayout.setupWithViewPager(binding.viewPager)
        binding.tabLayout.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                // A null tab falls back to position 0, which is the NEW page.
                val position = tab?.position ?: 0
                val fragment = fragmentPagerAdapter.getFragment(position)
                // Nothing happens if the page has not been instantiated yet or if its fragment is
                // not a BaseSwipeRecyclerViewFragment.
                fragment?.scrollToTop()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // no ops
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // no ops
            }
        })
    }

    companion object {

        const val EXTRA_CID = "extra_cid"
        const val EXTRA_NAME = "extra_name"
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page fragment is resumed. Page
     * order and page count both come from fragmentTypes, not from the enum.
     */
    private class PhotoFragmentPagerAdapter(
        private val context: Context,
        private val fm: FragmentManager,
        private val cid: String?
    ) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        private val fragmentTypes: MutableList<CategoryFragment> = ArrayList()
        /**
         * Maps a page position to its fragment manager tag. Entries are filled in instantiateItem
         * and overwritten each time a page is instantiated again.
         */
        private val fragmentTags: SparseArray<String> = SparseArray()

        init {
            fragmentTypes.add(CategoryFragment.NEW)
            fragmentTypes.add(CategoryFragment.HOT)
        }

        fun getFragment(position: Int): BaseSwipeRecyclerViewFragment<*>? {
            return fm.findFragmentByTag(fragmentTags[position]) as? BaseSwipeRecyclerViewFragment<*>
        }

        fun getItemType(position: Int): CategoryFragment {
            return fragmentTypes[position]
        }

        /**
         * Returns -1 when the type is not in fragmentTypes.
         */
        fun getFragmentIndexOfType(type: CategoryFragment): Int {
            return fragmentTypes.indexOf(type)
        }

        /**
         * The base instantiateItem calls this only when the fragment manager holds no fragment for
         * the position.
         */
        override fun getItem(position: Int): Fragment {
            when (getItemType(position)) {
                CategoryFragment.NEW -> {
                    return NewCategoryPhotoFragment.newInstance().apply {
                        // Stored under the same EXTRA_CID key that the activity read the id from;
                        // a null cid is stored as null.
                        arguments = Bundle().also { it.putString(EXTRA_CID, cid) }
                    }
                }
                CategoryFragment.HOT -> {
                    return HotCategoryPhotoFragment.newInstance().apply {
                        arguments = Bundle().also { it.putString(EXTRA_CID, cid) }
                    }
                }
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The super call either reuses a fragment the manager already holds, such as after
            // recreation, or adds the one from getItem. Recording the tag in both cases keeps
            // getFragment working after a restore, when getItem is not called.
            val item = super.instantiateItem(container, position)
            val tag = (item as? Fragment)?.tag
            if (tag != null) {
                fragmentTags.put(position, tag)
            }
            return item
        }

        override fun getPageTitle(position: Int): String {
            // For example, position 1 maps to HOT, so the title is the string R.string.hot.
            return context.getString(getItemType(position).titleRes)
        }

        override fun getCount(): Int {
            return fragmentTypes.size
        }

        enum class CategoryFragment(val titleRes: Int) {
            NEW(R.string.home),
            HOT(R.string.hot)
        }
    }
}
