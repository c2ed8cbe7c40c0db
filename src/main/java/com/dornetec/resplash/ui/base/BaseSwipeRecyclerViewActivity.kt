/*
 * Sets up the grid of a pull-to-refresh list screen and turns network states into the spinner,
 * empty or error view and snackbar by passing its binding's views to SwipeListStates. Unlike the
 * fragment base, it neither sets an adapter nor calls observeEvents.
 */
package com.dornetec.resplash.ui.base

import android.os.Bundle
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.databinding.ActivitySwipeRecyclerViewBinding
import com.dornetec.resplash.util.NetworkState
import com.dornetec.resplash.util.setupLayoutManager

/**
 * A screen (toolbar `toolbar`) with a pull-to-refresh list: subclasses set the adapter on binding.recyclerView
 * and call [observeEvents] themselves once it is set.
 */
abstract class BaseSwipeRecyclerViewActivity<T : Any> : BaseActivity(R.layout.activity_swipe_recycler_view) {

    /**
     * The binding reads the content view, which AppCompatActivity sets from the layout id during
     * super.onCreate, so it can only be read after that call.
     */
    override val binding: ActivitySwipeRecyclerViewBinding by viewBinding(ActivitySwipeRecyclerViewBinding::bind)

    abstract val spanCount: Int
    abstract val emptyStateTitle: String
    abstract val emptyStateSubtitle: String
    abstract val itemSpacing: Int

    abstract fun observeEvents()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout manager follows the current orientation, the layout saved in settings,
        // itemSpacing and spanCount, all read once here.
        binding.recyclerView.setupLayoutManager(
            resources.configuration.orientation, sharedPreferencesRepository.layout, itemSpacing, spanCount
        )
    }

    fun updateRefreshState(state: NetworkState?) {
        SwipeListStates.refresh(binding.swipeRefreshLayout, binding.recyclerView, binding.emptyStateLayout,
            state, emptyStateTitle, emptyStateSubtitle)
    }

    fun updateNetworkState(state: NetworkState?) {
        SwipeListStates.network(binding.swipeRefreshLayout, binding.recyclerView, state)
    }

    /**
     * Jumps without animation; on an empty list there is nothing to scroll.
     */
    fun scrollToTop() {
        binding.recyclerView.scrollToPosition(0)
    }
}
