/*
 * Shows the TBK list by pairing TBKFragment with a TBKAdapter and the MainViewModel held by the
 * hosting activity. A swipe calls refreshTBK. The TBK refresh state, network state and paged list
 * are observed and passed to the base class update methods.
 */
package com.dornetec.resplash.ui.main

import com.dornetec.resplash.ui.tbk.TBKAdapter
import com.dornetec.resplash.ui.tbk.TBKFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class MainTBKFragment : TBKFragment() {

    /**
     * Resolved at activity scope through Koin, so this is the same MainViewModel the other main
     * fragments use.
     */
    private val mainViewModel by sharedViewModel<MainViewModel>()

    override val pagedListAdapter = TBKAdapter(itemEventCallback, sharedPreferencesRepository)

    override fun observeEvents() {
        binding.swipeRefreshLayout.setOnRefreshListener { mainViewModel.refreshTBK() }

        mainViewModel.tbkRefreshStateLiveData.observe(viewLifecycleOwner) {
            updateRefreshState(it)
        }

        mainViewModel.tbkNetworkStateLiveData.observe(viewLifecycleOwner) {
            updateNetworkState(it)
        }

        // Each paged list emitted, whether from the first load or a refresh, goes to
        // updatePagedList.
        mainViewModel.tbkLiveData.observe(viewLifecycleOwner) {
            updatePagedList(it)
        }
    }

    companion object {
        fun newInstance(): MainTBKFragment = MainTBKFragment()
    }
}
