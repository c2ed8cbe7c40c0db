/*
 * Hosts the user's collected photos as two tabs over a ViewPager, portrait first and landscape
 * second. The activity creates the UserViewModel that both pages share. The pager adapter
 * remembers the tag of each page it attaches, so a reselected tab can scroll its own page back to
 * the top.
 */
package com.dornetec.resplash.ui.photo.user.collected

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
import com.dornetec.resplash.ui.user.UserViewModel
import com.dornetec.resplash.util.setupActionBar
import com.google.android.material.tabs.TabLayout
import org.koin.androidx.viewmodel.ext.android.viewModel

/** My collected photos, portrait and landscape tabs (the twin of UserLikeActivity). */
class UserCollectActivity : BaseActivity(R.layout.activity_category_detail) {

    /**
     * Created here so that pages asking for the shared view model get this same instance.
     */
    override val viewModel: UserViewModel by viewModel()
    override val binding: ActivityCategoryDetailBinding by viewBinding(CreateMethod.BIND)

    private lateinit var fragmentPagerAdapter: PhotoFragmentPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar(R.id.toolbar) {
            title = getString(R.string.my_collect)
            setDisplayHomeAsUpEnabled(true)
        }
        fragmentPagerAdapter = PhotoFragmentPagerAdapter(this, supportFragmentManager)
        binding.viewPager.adapter = fragmentPagerAdapter
        // With two pages, a limit of 2 keeps both attached, so switching tabs does not rebuild
        // either list.
        binding.viewPager.offscreenPageLimit = 2
        binding.tabLayout.tabLayout.run {
            setupWithViewPager(binding.viewPager)
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                    // A null tab falls back to the first page; a page not yet attached gives null
                    // and nothing scrolls.
                    fragmentPagerAdapter.getFragment(tab?.position ?: 0)?.scrollToTop()
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}

                override fun onTabSelected(tab: TabLayout.Tab?) {}
            })
        }
    }

    private class PhotoFragmentPagerAdapter(
        private val context: Context,
        private val fm: FragmentManager
    ) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        private val titles = intArrayOf(R.string.vertical, R.string.landscape)
        /**
         * Filled by instantiateItem. FragmentPagerAdapter names its pages with tags it chooses, so
         * they are recorded here to look the pages up again.
         */
        private val fragmentTags = SparseArray<String>()

        fun getFragment(position: Int): BaseSwipeRecyclerViewFragment<*>? =
            fm.findFragmentByTag(fragmentTags[position]) as? BaseSwipeRecyclerViewFragment<*>

        /**
         * Called only when no page with the adapter's tag exists yet; position 0 is portrait and
         * any other position is landscape.
         */
        override fun getItem(position: Int): Fragment =
            if (position == 0) VerticalCollectedFragment.newInstance() else LandscapeCollectedFragment.newInstance()

        override fun instantiateItem(container: ViewGroup, position: Int): Any =
            super.instantiateItem(container, position).also {
                (it as? Fragment)?.tag?.let { tag -> fragmentTags.put(position, tag) }
            }

        override fun getPageTitle(position: Int): String = context.getString(titles[position])

        /**
         * The title array fixes the page count at 2.
         */
        override fun getCount(): Int = titles.size
    }
}
