/*
 * Hosts a paged list in a pull-to-refresh layout. onViewCreated attaches the subclass's adapter,
 * sets the grid from settings and then calls observeEvents. The observed view model's data then
 * flows back through updatePagedList to the adapter and through the two state methods to
 * SwipeListStates, which drives the spinner, empty or error view and snackbars.
 */
package com.dornetec.resplash.ui.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.databinding.FragmentSwipeRecyclerViewBinding
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.util.NetworkState
import com.dornetec.resplash.util.setupLayoutManager
import org.koin.android.ext.android.inject

/**
 * A pull-to-refresh paged list: subclasses give the adapter, the grid ([spanCount], [itemSpacing]), the empty
 * state's texts, and observe their view model in [observeEvents] (called once the view exists), handing what
 * comes to [updatePagedList], [updateRefreshState] and [updateNetworkState].
 */
abstract class BaseSwipeRecyclerViewFragment<T : Any> : Fragment(R.layout.fragment_swipe_recycler_view) {

    /**
     * Bound to the fragment's view, so it is only valid between onViewCreated and the view's
     * destruction.
     */
    val binding: FragmentSwipeRecyclerViewBinding by viewBinding(FragmentSwipeRecyclerViewBinding::bind)

    val sharedPreferencesRepository: SharedPreferencesRepository by inject()

    abstract val pagedListAdapter: PagedListAdapter<T, *>
    abstract val spanCount: Int
    abstract val emptyStateTitle: String
    abstract val emptyStateSubtitle: String
    abstract val itemSpacing: Int

    abstract fun observeEvents()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is attached before observeEvents runs, so the first submitted list already
        // reaches a list on screen.
        binding.recyclerView.adapter = pagedListAdapter
        binding.recyclerView.setupLayoutManager(
            resources.configuration.orientation, sharedPreferencesRepository.layout, itemSpacing, spanCount
        )
        // Called last so that subclasses observe only once the adapter and layout manager exist.
        observeEvents()
    }

    fun updatePagedList(list: PagedList<T>?) {
        // Passing null empties the list; a new PagedList is diffed against the current one.
        pagedListAdapter.submitList(list)
    }

    fun updateRefreshState(state: NetworkState?) {
        SwipeListStates.refresh(binding.swipeRefreshLayout, binding.recyclerView, binding.emptyStateLayout,
            state, emptyStateTitle, emptyStateSubtitle)
    }

    fun updateNetworkState(state: NetworkState?) {
        SwipeListStates.network(binding.swipeRefreshLayout, binding.recyclerView, state)
    }

    fun scrollToTop() {
        binding.recyclerView.scrollToPosition(0)
    }
}
