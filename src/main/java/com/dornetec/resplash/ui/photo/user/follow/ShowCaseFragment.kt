/*
 * Reuses the general showcase screen but feeds it from the activity-scoped UserViewModel. The
 * adapter gets the parent's itemEventCallback, and observeEvents is replaced to bind
 * pull-to-refresh, refresh state, network state and the paged showcase list to that view model.
 */
package com.dornetec.resplash.ui.photo.user.follow

import com.dornetec.resplash.ui.showcase.ShowCaseAdapter
import com.dornetec.resplash.ui.user.UserViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The superclass is fully qualified because it has the same simple name as this class.
 */
class ShowCaseFragment : com.dornetec.resplash.ui.showcase.ShowCaseFragment() {

    private val sharedViewModel: UserViewModel by sharedViewModel()


    override val pagedListAdapter = ShowCaseAdapter(itemEventCallback, true, sharedPreferencesRepository)

    /**
     * super.observeEvents is not called, so only the UserViewModel streams below are observed.
     */
    override fun observeEvents() {
        binding.swipeRefreshLayout.setOnRefreshListener { sharedViewModel.refreshShowCase() }
        sharedViewModel.showcaseRefreshStateLiveData.observe(viewLifecycleOwner, ::updateRefreshState)
        sharedViewModel.showcaseNetworkStateLiveData.observe(viewLifecycleOwner, ::updateNetworkState)
        sharedViewModel.showcaseLiveData.observe(viewLifecycleOwner, ::updatePagedList)
    }
}
