/*
 * Shows the showcase feed by filling in ShowCaseFragment with a ShowCaseAdapter and the
 * activity-scoped MainViewModel. A swipe calls refreshShowCase. The showcase refresh state,
 * network state and paged list are observed for the lifetime of the view and passed to the base
 * class update methods.
 */
package com.dornetec.resplash.ui.main

import com.dornetec.resplash.ui.showcase.ShowCaseAdapter
import com.dornetec.resplash.ui.showcase.ShowCaseFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class MainShowCaseFragment : ShowCaseFragment() {

    /**
     * Koin's sharedViewModel returns the activity's instance, so the showcase data is shared with
     * the other main tabs.
     */
    private val sharedViewModel by sharedViewModel<MainViewModel>()

    override val pagedListAdapter = ShowCaseAdapter(itemEventCallback, true, sharedPreferencesRepository)

    override fun observeEvents() {
        binding.swipeRefreshLayout.setOnRefreshListener { sharedViewModel.refreshShowCase() }

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, while the
        // view model keeps its data.
        sharedViewModel.showcaseRefreshStateLiveData.observe(viewLifecycleOwner) {
            updateRefreshState(it)
        }

        sharedViewModel.showcaseNetworkStateLiveData.observe(viewLifecycleOwner) {
            updateNetworkState(it)
        }

        sharedViewModel.showcaseLiveData.observe(viewLifecycleOwner) {
            updatePagedList(it)
        }
    }

    companion object {
        fun newInstance(): MainShowCaseFragment = MainShowCaseFragment()
    }
}
