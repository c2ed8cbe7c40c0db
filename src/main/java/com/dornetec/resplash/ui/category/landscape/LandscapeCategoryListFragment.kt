/*
 * Shows categories in a two-column list fed by the activity-scoped CategoryViewModel. Tapping a
 * category opens LandscapeCategoryDetailActivity with that category's id and name. observeEvents
 * passes the view model's refresh state, network state and paged list to the base class's update
 * methods, using viewLifecycleOwner so the observers end when the view is destroyed.
 */
package com.dornetec.resplash.ui.category.landscape

import android.content.Intent
import com.dornetec.resplash.R
import com.dornetec.resplash.data.category.Category
import com.dornetec.resplash.ui.base.BaseSwipeRecyclerViewFragment
import com.dornetec.resplash.ui.category.CategoryViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class LandscapeCategoryListFragment : BaseSwipeRecyclerViewFragment<Category>() {

    /**
     * Scoped to the host activity, so it is the same instance LandscapeCategoryListActivity uses.
     */
    private val sharedViewModel: CategoryViewModel by sharedViewModel()

    /**
     * Two columns.
     */
    override val spanCount: Int = 2

    val itemEventCallback = object : LandscapeCategoryListAdapter.ItemEventCallback {
        override fun onCategoryClick(category: Category) {
            val intent = Intent(context, LandscapeCategoryDetailActivity::class.java).apply {
                putExtra(LandscapeCategoryDetailActivity.EXTRA_CID, category.id)
                putExtra(LandscapeCategoryDetailActivity.EXTRA_NAME, category.name)
            }
            startActivity(intent)
        }
    }

    /**
     * Property initializers run in declaration order, so itemEventCallback must stay above this
     * line or the adapter would receive null.
     */
    override val pagedListAdapter = LandscapeCategoryListAdapter(itemEventCallback)
    /**
     * The getter reads resources on each access, which requires the fragment to be attached.
     */
    override val itemSpacing: Int
        get() = resources.getDimensionPixelSize(R.dimen.keyline_3)
    override val emptyStateTitle: String
        get() = getString(R.string.empty_state_title)
    override val emptyStateSubtitle: String
        get() = ""

    override fun observeEvents() {
        // Pull-to-refresh starts disabled.
        binding.swipeRefreshLayout.isEnabled = false
        binding.swipeRefreshLayout.setOnRefreshListener {
            sharedViewModel.refreshLandscapeCategoryList()
        }
        with(sharedViewModel) {
            // Each LiveData is passed straight to the matching base-class updater.
            landscapeCategoryRefreshStateLiveData.observe(viewLifecycleOwner) {
                updateRefreshState(it)
            }
            landscapeCategoryNetworkStateLiveData.observe(viewLifecycleOwner) {
                updateNetworkState(it)
            }
            landscapeCategoryLiveData.observe(viewLifecycleOwner) {
                updatePagedList(it)
            }
        }
    }

    companion object {
        fun newInstance(): LandscapeCategoryListFragment {
            return LandscapeCategoryListFragment()
        }
    }
}
