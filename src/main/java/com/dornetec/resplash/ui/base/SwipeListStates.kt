/*
 * Maps a NetworkState to what a swipe list shows. Only the views passed in are touched.
 */
package com.dornetec.resplash.ui.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dornetec.resplash.R
import com.dornetec.resplash.databinding.IncludeEmptyErrorStateBinding
import com.dornetec.resplash.util.NetworkState
import com.dornetec.resplash.util.setTextAndVisibility
import com.dornetec.resplash.util.showSnackBar

/** How the swipe lists show a load state (shared by the fragment and the activity base). */
internal object SwipeListStates {

    /**
     * First page: the spinner while LOADING; EMPTY shows the empty state; an error shows the error state while the
     * list is empty, else a snackbar.
     */
    fun refresh(
        swipe: SwipeRefreshLayout, list: RecyclerView, emptyState: IncludeEmptyErrorStateBinding,
        state: NetworkState?, emptyTitle: String, emptySubtitle: String
    ) {
        // The spinner shows only for LOADING; any other state, null included, stops it.
        swipe.isRefreshing = state == NetworkState.LOADING
        // A missing adapter counts as empty, the same as zero items.
        val empty = (list.adapter?.itemCount ?: 0) == 0
        when {
            // EMPTY wins whatever the item count is. An ERROR with 0 items shows the error view
            // with its message, while the same ERROR with 12 items keeps the list and shows a
            // snackbar.
            state == NetworkState.EMPTY -> showState(emptyState, emptyTitle, emptySubtitle)
            state is NetworkState.ERROR && empty ->
                showState(emptyState, swipe.context.getString(R.string.error_state_title), state.message)
            state is NetworkState.ERROR -> swipe.showSnackBar(R.string.oops)
            else -> emptyState.root.visibility = View.GONE
        }
    }

    /** A later page: a failure is told by a snackbar (while the list shows items). */
    fun network(swipe: SwipeRefreshLayout, list: RecyclerView, state: NetworkState?) {
        // With no items nothing is shown here, leaving failures of an empty list to refresh.
        if (state is NetworkState.ERROR && (list.adapter?.itemCount ?: 0) > 0) {
            swipe.showSnackBar(R.string.oops)
        }
    }

    private fun showState(emptyState: IncludeEmptyErrorStateBinding, title: String, subtitle: String?) {
        emptyState.emptyErrorStateTitle.text = title
        // setTextAndVisibility receives the subtitle even when it is null, as with an error
        // without a message.
        emptyState.emptyErrorStateSubtitle.setTextAndVisibility(subtitle)
        emptyState.root.visibility = View.VISIBLE
    }
}
