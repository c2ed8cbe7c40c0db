/*
 * Hosts a three-tab pager of video lists. The pager adapter builds one child fragment per entry of
 * a fixed list (new, hot, category), and the tab layout takes its titles from that adapter. When
 * the pager instantiates a page, the adapter records the tag the FragmentManager gave it, so a
 * later lookup by position can fetch the live page fragment. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed and its neighbours stay
 * started.
 */
package com.dornetec.resplash.ui.video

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
import com.dornetec.resplash.databinding.FragmentMainVideoBinding
import com.dornetec.resplash.ui.base.BaseFragment
import com.dornetec.resplash.ui.base.BaseSwipeRecyclerViewFragment
import com.dornetec.resplash.ui.main.MainViewModel
import com.dornetec.resplash.ui.video.category.VideoCategoryListFragment
import com.google.android.material.tabs.TabLayout
import org.koin.androidx.viewmodel.ext.android.viewModel

class VideoFragment : BaseFragment() {

    override val layoutId = R.layout.fragment_main_video
    val viewModel: MainViewModel by viewModel()

    private val binding: FragmentMainVideoBinding by viewBinding(CreateMethod.BIND)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // childFragmentManager makes this fragment own the pages, and the activity serves only as
        // the context for title strings.
        val adapter = PhotoFragmentPagerAdapter(requireActivity(), childFragmentManager)
        with(binding) {
            with(viewPager) {
                this.adapter = adapter
                // The limit of 4 is above the page count of 3, so once all three pages are created
                // none is torn down while swiping.
                offscreenPageLimit = 4
            }
            with(tabLayout) {
                // This fills the tabs from getPageTitle and keeps tab selection and pager position
                // in sync.
                setupWithViewPager(binding.viewPager)
                val listener = object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab?) {}

                    override fun onTabUnselected(tab: TabLayout.Tab?) {}

                    override fun onTabReselected(tab: TabLayout.Tab?) {}
                }
                addOnTabSelectedListener(listener)
            }
        }
    }

    private class PhotoFragmentPagerAdapter(
        private val context: Context,
        private val fm: FragmentManager
    ) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * The page order comes from fragmentTypes, not from the order of these constants.
         */
        enum class CategoryFragment(@StringRes val titleRes: Int) {
            NEW(R.string.home),
            HOT(R.string.hot),
            CATEGORY(R.string.category)
        }

        private val fragmentTypes = mutableListOf<CategoryFragment>()
        /**
         * Keys are pager positions. A position gets an entry only once instantiateItem has run for
         * it.
         */
        private val fragmentTags: SparseArray<String> = SparseArray()

        fun getFragment(position: Int): BaseSwipeRecyclerViewFragment<*>? {
            // as? yields null when the fragment found is not a BaseSwipeRecyclerViewFragment.
            return fm.findFragmentByTag(fragmentTags[position]) as? BaseSwipeRecyclerViewFragment<*>
        }

        fun getItemType(position: Int): CategoryFragment {
            // Throws for any position outside 0..2.
            return fragmentTypes[position]
        }

        fun getFragmentIndexOfType(type: CategoryFragment): Int {
            // Returns -1 for a type that is not in the list.
            return fragmentTypes.indexOf(type)
        }

        /**
         * Kotlin runs initializers in textual order, so this block must stay below the
         * fragmentTypes declaration.
         */
        init {
            fragmentTypes.add(CategoryFragment.NEW)
            fragmentTypes.add(CategoryFragment.HOT)
            fragmentTypes.add(CategoryFragment.CATEGORY)
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment with its generated tag exists yet.
         * Restored pages skip it, which is why tags are captured in instantiateItem instead.
         */
        override fun getItem(position: Int): Fragment {
            return when (getItemType(position)) {
                CategoryFragment.NEW -> NewVideoListFragment.newInstance()
                CategoryFragment.HOT -> HotVideoListFragment.newInstance()
                CategoryFragment.CATEGORY -> VideoCategoryListFragment.newInstance()
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item = super.instantiateItem(container, position)
            if (item is Fragment) {
                // super returns either the existing fragment or a newly added one, and both carry
                // the tag the adapter assigned.
                item.tag?.let { fragmentTags.put(position, it) }
            }
            return item
        }

        override fun getPageTitle(position: Int): String {
            // For example, position 1 maps to HOT, so the title is R.string.hot.
            return context.getString(getItemType(position).titleRes)
        }

        override fun getCount(): Int {
            return fragmentTypes.size
        }
    }
}
