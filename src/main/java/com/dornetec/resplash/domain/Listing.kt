package com.dornetec.resplash.domain

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.dornetec.resplash.util.NetworkState

/**
 * A paged list as the screens observe it: the pages, the state of the latest page load ([networkState]) and of
 * the first page ([refreshState]); [refresh] reloads from page 1, [retry] repeats a failed load.
 */
data class Listing<T : Any>(
    val pagedList: LiveData<PagedList<T>>,
    val networkState: LiveData<NetworkState>,
    val refreshState: LiveData<NetworkState>,
    val refresh: () -> Unit,
    val retry: () -> Unit
)
