/*
 * Shows the categories chosen for auto wallpaper in a vertical list, backed by a view model shared
 * with the host activity. Two LiveData streams drive the UI: one feeds the adapter's list, and the
 * other is a count that switches between the list and an empty-state layout. Row taps arrive
 * through the ItemEventCallback methods. Opening a row starts CategoryDetailActivity, and removing
 * delegates to the view model, whose updated list then reaches the adapter through the observer.
 */
package com.dornetec.resplash.ui.autowallpaper.category

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.dornetec.resplash.R
import com.dornetec.resplash.data.autowallpaper.model.AutoWallpaperCategory
import com.dornetec.resplash.databinding.FragmentSelectedAutoWallpaperCollectionBinding
import com.dornetec.resplash.ui.base.BaseFragment
import com.dornetec.resplash.ui.category.vertical.CategoryDetailActivity
import com.dornetec.resplash.ui.widget.recyclerview.SpacingItemDecoration
import com.dornetec.resplash.util.showSnackBar

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SelectedAutoWallpaperCategoryFragment : BaseFragment(),
  AutoWallpaperCategoryListAdapter.ItemEventCallback {

  /**
   * sharedViewModel scopes the instance to the activity, so other fragments in it see the same
   * selection.
   */
  private val sharedViewModel: AutoWallpaperCategoryViewModel by sharedViewModel()

  /**
   * CreateMethod.BIND binds to the fragment's existing view instead of inflating its own.
   */
  private val binding: FragmentSelectedAutoWallpaperCollectionBinding
    by viewBinding(FragmentSelectedAutoWallpaperCollectionBinding::class.java, CreateMethod.BIND)

  override val layoutId: Int = R.layout.fragment_selected_auto_wallpaper_collection

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val adapter = AutoWallpaperCategoryListAdapter(AutoWallpaperCategoryListAdapter.ItemType.SELECTED, this)
    with(binding.recyclerView) {
      this.adapter = adapter
      layoutManager = LinearLayoutManager(context)
      addItemDecoration(SpacingItemDecoration(context, R.dimen.keyline_7))
    }

    with(sharedViewModel) {
      // The observers use viewLifecycleOwner, so they stop with the view and are added again when
      // the view is recreated.
      selectedAutoWallpaperCategory.observe(viewLifecycleOwner, Observer {
        adapter.submitList(it)
      })

      // Show the empty state only when no category is selected
      numCategoryLiveData.observe(viewLifecycleOwner, object : Observer<Int> {
        // Both views are set together, so exactly one of the list and the empty state is visible.
        override fun onChanged(dataSize: Int) {
          binding.emptyStateLayout.root.visibility =
            if (dataSize == 0) View.VISIBLE else View.GONE
          binding.recyclerView.visibility =
            if (dataSize == 0) View.GONE else View.VISIBLE
        }
      })
    }
    setEmptyStateText()
  }

  private fun setEmptyStateText() {
    binding.emptyStateLayout.emptyErrorStateTitle.text = getString(R.string.empty_state_title)
    binding.emptyStateLayout.emptyErrorStateSubtitle.text =
      getString(R.string.auto_wallpaper_no_selected_category)
  }

  override fun onCategoryClick(category: AutoWallpaperCategory) {
    val intent = Intent(context, CategoryDetailActivity::class.java)
    intent.putExtra("extra_cid", category.id)
    intent.putExtra("extra_name", category.name)
    startActivity(intent)
  }

  override fun onAddClick(category: AutoWallpaperCategory) {
    TODO("Not yet implemented")
  }

  override fun onRemoveClick(category: AutoWallpaperCategory) {
    // Needs a non-null id. The row disappears through the selectedAutoWallpaperCategory observer,
    // not here.
    sharedViewModel.removeAutoWallpaperCategory(category.id!!)
    binding.recyclerView.showSnackBar(R.string.auto_wallpaper_category_removed)
  }

  companion object {
    fun newInstance(): SelectedAutoWallpaperCategoryFragment =
      SelectedAutoWallpaperCategoryFragment()
  }
}
