/*
 * Shows a two-tab pager of liked photos, one tab for vertical and one for landscape images, under
 * a toolbar with a back arrow. onCreate builds the pager adapter, attaches it to the ViewPager and
 * links the TabLayout to it. Reselecting a tab scrolls that page to the top. To do that, the
 * adapter records each fragment's tag as it is instantiated, so the live fragment can later be
 * found through the FragmentManager.
 */
package com.dornetec.resplash.ui.photo.user.liked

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
import com.dornetec.resplash.ui.photo.detail.WallPhotoDetailViewModel
import com.dornetec.resplash.ui.video.VideoViewModel
import com.dornetec.resplash.util.setupActionBar
import com.google.android.material.tabs.TabLayout
import org.koin.androidx.viewmodel.ext.android.viewModel

class UserLikeActivity : BaseActivity(R.layout.activity_category_detail) {

    companion object {
        const val EXTRA_NAME = "extra_name"
        const val EXTRA_CID = "extra_cid"
    }

    override val viewModel: WallPhotoDetailViewModel by viewModel()
    private val videoViewModel: VideoViewModel by viewModel()

    private lateinit var fragmentPagerAdapter: PhotoFragmentPagerAdapter

    override val binding: ActivityCategoryDetailBinding by viewBinding(CreateMethod.BIND)
    private var cid: String? = null
    private var categoryName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar(R.id.toolbar) {
            title = getString( R.string.my_favorite)
            setDisplayHomeAsUpEnabled(true)
        }

        fragmentPagerAdapter = PhotoFragmentPagerAdapter(
            this,
            supportFragmentManager,
            cid,
        )

        binding.viewPager.run {
            adapter = fragmentPagerAdapter
            // With only two pages, a limit of 2 keeps both fragments created while either is
            // shown, so switching tabs does not rebuild them.
            offscreenPageLimit = 2
        }

        binding.tabLayout.tabLayout.run {
            setupWithViewPager(binding.viewPager)
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                    // A null tab falls back to page 0. When no fragment is found for that
                    // position, the safe call skips the scroll.
                    fragmentPagerAdapter.getFragment(tab?.position ?: 0)?.scrollToTop()
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}

                override fun onTabSelected(tab: TabLayout.Tab?) {}
            })
        }
    }

    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the page in view reach RESUMED, while the
     * other page stays at most STARTED.
     */
    private class PhotoFragmentPagerAdapter(
        private val context: Context,
        private val fm: FragmentManager,
        private val cid: String?,
    ) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        private val fragmentTypes = ArrayList<CategoryFragment>()

        // Tags of instantiated fragments by page position
        private val fragmentTags = SparseArray<String>()

        /**
         * Insertion order fixes page order: VERTICAL is position 0 and LANDSCAPE position 1, so
         * getCount returns 2.
         */
        init {
                fragmentTypes.add(CategoryFragment.VERTICAL)
                fragmentTypes.add(CategoryFragment.LANDSCAPE)
        }

        /**
         * Looks up the fragment by the tag that instantiateItem stored for this position; the safe
         * cast yields null for any fragment that is not a BaseSwipeRecyclerViewFragment.
         */
        fun getFragment(position: Int): BaseSwipeRecyclerViewFragment<*>? =
            fm.findFragmentByTag(fragmentTags[position]) as? BaseSwipeRecyclerViewFragment<*>

        fun getItemType(position: Int): CategoryFragment = fragmentTypes[position]

        fun getFragmentIndexOfType(type: CategoryFragment): Int = fragmentTypes.indexOf(type)

        override fun getItem(position: Int): Fragment = when (getItemType(position)) {
            CategoryFragment.VERTICAL -> VerticalLikeFragment.newInstance()
            CategoryFragment.LANDSCAPE -> LandscapeLikeFragment.newInstance()
        }

        /**
         * Stores the tag the FragmentManager assigned, whether the fragment was just created or
         * restored, so getFragment can find it later.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any =
            super.instantiateItem(container, position).also {
                (it as? Fragment)?.tag?.let { tag -> fragmentTags.put(position, tag) }
            }

        override fun getPageTitle(position: Int): String =
            context.getString(getItemType(position).titleRes)

        override fun getCount(): Int = fragmentTypes.size

        /**
         * titleRes is the string resource that getPageTitle reads for the tab label.
         */
        enum class CategoryFragment(val titleRes: Int) {
            VERTICAL(R.string.vertical),
            LANDSCAPE(R.string.landscape),
        }
    }
}
