/*
 * Shows categories in a two-column grid from a CategoryViewModel shared with the host activity.
 * Clicking a category opens CategoryDetailActivity with that category's id and name. observeEvents
 * passes the view model's refresh state, network state and paged list to the base fragment's
 * update methods.
 */
package com.dornetec.resplash.ui.category.vertical

import android.content.Intent
import com.dornetec.resplash.R
import com.dornetec.resplash.data.category.Category
import com.dornetec.resplash.ui.base.BaseSwipeRecyclerViewFragment
import com.dornetec.resplash.ui.category.CategoryViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class CategoryListFragment : BaseSwipeRecyclerViewFragment<Category>() {

    override val spanCount: Int = 2

    private val sharedViewModel: CategoryViewModel by sharedViewModel()

    override val emptyStateTitle: String get() = getString(R.string.empty_state_title)

    override val emptyStateSubtitle: String get() = ""

    /**
     * Declared before pagedListAdapter because property initializers run in declaration order; if
     * it came later, the adapter would receive a null callback.
     */
    val itemEventCallback: CategoryListAdapter.ItemEventCallback = object : CategoryListAdapter.ItemEventCallback {
        override fun onCategoryClick(category: Category) {
            startActivity(Intent(context, CategoryDetailActivity::class.java).apply {
                // These keys are the ones CategoryDetailActivity reads back in its onCreate.
                putExtra(CategoryDetailActivity.EXTRA_CID, category.id)
                putExtra(CategoryDetailActivity.EXTRA_NAME, category.name)
            })
        }
    }

    override val itemSpacing: Int get() = resources.getDimensionPixelSize(R.dimen.keyline_3)

    override val pagedListAdapter: CategoryListAdapter =
        CategoryListAdapter(itemEventCallback)

    override fun observeEvents() {
        // The swipe gesture is switched off; the listener that calls refreshCategoryList stays
        // attached.
        binding.swipeRefreshLayout.isEnabled = false
        binding.swipeRefreshLayout.setOnRefreshListener { sharedViewModel.refreshCategoryList() }

        // Observing with viewLifecycleOwner detaches the observers when the view is destroyed, so
        // a recreated view does not receive duplicate updates.
        sharedViewModel.categoryRefreshStateLiveData.observe(
            viewLifecycleOwner,
            { networkState ->
                updateRefreshState(networkState)
            })

        sharedViewModel.categoryNetworkStateLiveData.observe(
            viewLifecycleOwner,
            { networkState ->
                updateNetworkState(networkState)
            })

        sharedViewModel.categoryLiveData.observe(
            viewLifecycleOwner,
            { categoryList ->
                updatePagedList(categoryList)
            })
    }

    companion object {

        fun newInstance(): CategoryListFragment {
            return CategoryListFragment()
        }
    }
}
