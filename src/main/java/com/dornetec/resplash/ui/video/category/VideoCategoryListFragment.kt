/*
 * Two-column grid fragment that shows paged video categories from the activity-shared
 * VideoCategoryViewModel. observeEvents wires the view model's refresh state, network state and
 * paged list into base-class update methods. Tapping a category opens VideoCategoryDetailActivity
 * with the category id and name as extras.
 */
package com.dornetec.resplash.ui.video.category

import android.content.Intent
import com.dornetec.resplash.R
import com.dornetec.resplash.data.video.category.VideoCategory
import com.dornetec.resplash.ui.base.BaseSwipeRecyclerViewFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class VideoCategoryListFragment : BaseSwipeRecyclerViewFragment<VideoCategory>() {

    companion object {
        fun newInstance(): VideoCategoryListFragment = VideoCategoryListFragment()
    }

    private val sharedViewModel: VideoCategoryViewModel by sharedViewModel()

    /**
     * Categories are laid out in two columns.
     */
    override val spanCount: Int = 2

    /**
     * Declared before pagedListAdapter because property initializers run top to bottom; moving it
     * below would hand the adapter a null callback.
     */
    val itemEventCallback: VideoCategoryListAdapter.ItemEventCallback = object : VideoCategoryListAdapter.ItemEventCallback {
        override fun onCategoryClick(category: VideoCategory) {
            val intent = Intent(context, VideoCategoryDetailActivity::class.java)
            // The detail screen reads these exact keys, "extra_cid" and "extra_name", so renaming
            // them here breaks it.
            intent.putExtra("extra_cid", category.id)
            intent.putExtra("extra_name", category.name)
            startActivity(intent)
        }
    }

    override val pagedListAdapter: VideoCategoryListAdapter = VideoCategoryListAdapter(itemEventCallback)

    /**
     * Custom getters are evaluated on each access, so they need the fragment attached to read
     * resources.
     */
    override val itemSpacing: Int get() = resources.getDimensionPixelSize(R.dimen.keyline)

    override val emptyStateTitle: String get() = getString(R.string.empty_state_title)

    override val emptyStateSubtitle: String get() = ""

    override fun observeEvents() {
        // Pull-to-refresh is switched off, so the listener below fires only if the layout is
        // enabled again elsewhere.
        binding.swipeRefreshLayout.isEnabled = false
        binding.swipeRefreshLayout.setOnRefreshListener { sharedViewModel.refreshCategoryList() }

        // viewLifecycleOwner drops these observers when the view is destroyed, avoiding duplicates
        // after the view is recreated.
        sharedViewModel.categoryRefreshStateLiveData.observe(viewLifecycleOwner) { refreshState ->
            updateRefreshState(refreshState)
        }
        sharedViewModel.categoryNetworkStateLiveData.observe(viewLifecycleOwner) { networkState ->
            updateNetworkState(networkState)
        }
        sharedViewModel.categoryLiveData.observe(viewLifecycleOwner) { categoryList ->
            updatePagedList(categoryList)
        }
    }
}
