/*
 * Test helper that turns a Listing into its first loaded page. It observes the paged list and the
 * refresh state and waits until loading ends. It then returns the list once the list has items or
 * the state is EMPTY, paired with that final state.
 */
package com.dornetec.resplash.domain

import androidx.paging.PagedList
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.util.NetworkState

/** Observes the listing until its first page has come and returns the list and the refresh state. */
fun <T : Any> Listing<T>.load(): Pair<PagedList<T>, NetworkState> {
    var list: PagedList<T>? = null
    var state: NetworkState? = null
    pagedList.observeForever { list = it }
    refreshState.observeForever { state = it }
    // Any state other than LOADING ends this wait: SUCCESS, EMPTY or an error.
    awaitMain { state?.takeIf { it != NetworkState.LOADING } }
    // the first list handed out is the empty one before page 1
    return awaitMain { list?.takeIf { it.isNotEmpty() || state == NetworkState.EMPTY } } to state!!
}
