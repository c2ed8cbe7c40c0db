/*
 * Lists the categories that can be picked for auto wallpaper in a one-column swipe-to-refresh
 * list, using a view model that Koin shares with the host activity. observeEvents connects
 * pull-to-refresh to the view model's refresh and feeds the refresh state, network state and paged
 * list into the base fragment's update methods. onViewCreated pushes the selected ids into the
 * adapter so each row can show whether it is selected. Row events return through the callback: a
 * tap opens the category detail screen, and add or remove changes the auto-wallpaper selection and
 * shows a snackbar.
 */
package com.dornetec.resplash.ui.autowallpaper.category

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.dornetec.resplash.R
import com.dornetec.resplash.data.autowallpaper.model.AutoWallpaperCategory
import com.dornetec.resplash.data.category.Category
import com.dornetec.resplash.ui.base.BaseSwipeRecyclerViewFragment
import com.dornetec.resplash.ui.category.vertical.CategoryDetailActivity
import com.dornetec.resplash.util.showSnackBar

import androidx.lifecycle.Observer

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class DiscoverAutoWallpaperCategoryListFragment : BaseSwipeRecyclerViewFragment<Category>() {

    override val spanCount = 1

    private val sharedViewModel: AutoWallpaperCategoryViewModel by sharedViewModel()

    val itemEventCallback: DiscoverAutoWallpaperCategoryListAdapter.ItemEventCallback =
        object : DiscoverAutoWallpaperCategoryListAdapter.ItemEventCallback {
            override fun onCategoryClick(category: Category) {
                // Passes the category id and name as string-keyed extras; these keys must match
                // the ones the detail activity reads.
                val intent = Intent(context, CategoryDetailActivity::class.java).apply {
                    putExtra("extra_cid", category.id)
                    putExtra("extra_name", category.name)
                }
                startActivity(intent)
            }

            override fun onAddClick(category: Category) {
                // The last argument records the current time in milliseconds at the moment of the
                // tap.
                val newCategory = AutoWallpaperCategory(
                    category.id!!,
                    category.name,
                    category.cover,
                    System.currentTimeMillis()
                )
                sharedViewModel.addAutoWallpaperCategory(newCategory)
                // The snackbar appears at once, while the add coroutine started by the view model
                // may still be running.
                binding.swipeRefreshLayout.showSnackBar(R.string.auto_wallpaper_category_added)
            }

            override fun onRemoveClick(category: Category) {
                // As with adding, the removal is only launched here, and the snackbar does not
                // wait for it to finish.
                sharedViewModel.removeAutoWallpaperCategory(category.id!!)
                binding.swipeRefreshLayout.showSnackBar(R.string.auto_wallpaper_category_removed)
            }
        }

    /**
     * Property initializers run in declaration order, so itemEventCallback must stay declared
     * above this line; otherwise the adapter would receive null.
     */
    override val pagedListAdapter = DiscoverAutoWallpaperCategoryListAdapter(itemEventCallback)

    override fun observeEvents() {
        // If no listing is held, refreshCategory does nothing, and the swipe indicator then
        // depends only on the refresh state observed below.
        binding.swipeRefreshLayout.setOnRefreshListener {
            sharedViewModel.refreshCategory()
        }

        sharedViewModel.run {
            // Observing with viewLifecycleOwner ends each observer when the view is destroyed, so
            // observers do not pile up when the view is recreated.
            categoryRefreshStateLiveData.observe(viewLifecycleOwner, Observer { updateRefreshState(it) })
            categoryNetworkStateLiveData.observe(viewLifecycleOwner, Observer { updateNetworkState(it) })
            categoryLiveData.observe(viewLifecycleOwner, Observer { updatePagedList(it) })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each emission replaces the adapter's id list and rebinds every visible row.
        sharedViewModel.selectedAutoWallpaperCategoryIds.observe(viewLifecycleOwner, Observer { pagedListAdapter.setSelectedCategoryIds(it) })
    }

    override val emptyStateTitle: String get() = getString(R.string.empty_state_title)

    override val emptyStateSubtitle: String get() = ""

    /**
     * The keyline dimension is read as a whole pixel size for the current screen density.
     */
    override val itemSpacing: Int get() = resources.getDimensionPixelSize(R.dimen.keyline_7)

    companion object {
        fun newInstance() = DiscoverAutoWallpaperCategoryListFragment()
    }
}
