/*
 * Shows search results as a paged list of showcase items by passing three LiveData streams from
 * the shared SearchViewModel into ShowCaseFragment's update methods. Pull-to-refresh is turned
 * off, and an empty result shows a search-specific subtitle.
 */
package com.dornetec.resplash.ui.search

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.dornetec.resplash.R
import com.dornetec.resplash.ui.showcase.ShowCaseAdapter
import com.dornetec.resplash.ui.showcase.ShowCaseFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SearchShowcaseFragment : ShowCaseFragment() {

    /**
     * Koin's sharedViewModel scopes this to the host activity, so SearchVerticalPhotoFragment
     * observes this same instance.
     */
    private val sharedViewModel: SearchViewModel by sharedViewModel()

    override val pagedListAdapter = ShowCaseAdapter(itemEventCallback, true, sharedPreferencesRepository)

    override val emptyStateSubtitle: String
        get() = getString(R.string.no_search_results_subtitle)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set after super.onViewCreated, so this overrides the base setup; refresh state then
        // arrives only through the observers below.
        binding.swipeRefreshLayout.isEnabled = false
    }

    /**
     * Observers use viewLifecycleOwner, so updates are delivered only while this fragment's view
     * exists.
     */
    override fun observeEvents() {
        sharedViewModel.showcaseRefreshStateLiveData.observe(viewLifecycleOwner, Observer { state ->
            updateRefreshState(state)
        })

        sharedViewModel.showcaseNetworkStateLiveData.observe(viewLifecycleOwner, Observer { state ->
            updateNetworkState(state)
        })

        sharedViewModel.showcaseLiveData.observe(viewLifecycleOwner, Observer { list ->
            updatePagedList(list)
        })
    }

    companion object {
        fun newInstance() = SearchShowcaseFragment()
    }
}
