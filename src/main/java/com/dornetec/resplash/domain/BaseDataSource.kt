/*
 * Loads page-numbered lists for Paging 2 on coroutines. Paging calls loadInitial once, then calls
 * loadAfter with the key the previous callback returned. Each load runs getPage in the given scope
 * and reports to Paging's callback and to the LiveData states the UI observes.
 */
package com.dornetec.resplash.domain

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.dornetec.resplash.util.NetworkState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException

/**
 * A Paging 2 source that pages by page number (1, 2, ...) through [getPage], run in [scope].
 * The first page sets [refreshState] and [networkState]: LOADING, then SUCCESS, EMPTY (no items) or ERROR;
 * a later page sets [networkState] only, and an empty one ends the list. A failed load is kept for
 * [retryAllFailed]. [K] only names the key the subclass thinks in; the page key is the page number.
 */
abstract class BaseDataSource<K, T : Any>(private val scope: CoroutineScope) : PageKeyedDataSource<Int, T>() {

    val networkState = MutableLiveData<NetworkState>()
    val refreshState = MutableLiveData<NetworkState>()

    /**
     * Holds the last failed load as a closure over its original params and callback, so a retry
     * repeats exactly that request. A later success clears it.
     */
    private var retry: (() -> Unit)? = null

    abstract suspend fun getPage(page: Int, perPage: Int): MutableList<T>

    fun retryAllFailed() {
        // Clearing before invoking stops a second call from repeating the same load. It also lets
        // the repeated load store its own closure if it fails again.
        val previous = retry
        retry = null
        previous?.invoke()
    }

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, T>) {
        networkState.postValue(NetworkState.LOADING)
        refreshState.postValue(NetworkState.LOADING)
        scope.launch {
            try {
                val items = getPage(1, params.requestedLoadSize)
                retry = null
                val state = if (items.isEmpty()) NetworkState.EMPTY else NetworkState.SUCCESS
                // A non-empty first page gives next key 2. An empty one gives null, so Paging
                // never calls loadAfter: 24 items give key 2, and 0 items give EMPTY and no more
                // pages.
                callback.onResult(items, null, if (items.isEmpty()) null else 2)
                refreshState.postValue(state)
                networkState.postValue(state)
            } catch (e: CancellationException) {
                // Cancellation of the scope is rethrown, so it is neither reported as ERROR nor
                // kept for retry.
                throw e
            } catch (e: Exception) {
                retry = { loadInitial(params, callback) }
                val error = NetworkState.ERROR(e.message)
                refreshState.postValue(error)
                networkState.postValue(error)
            }
        }
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, T>) {
        networkState.postValue(NetworkState.LOADING)
        scope.launch {
            try {
                val items = getPage(params.key, params.requestedLoadSize)
                retry = null
                // Key k leads to k + 1, so page 3 leads to 4. An empty page passes null and stops
                // paging without an ERROR.
                callback.onResult(items, if (items.isEmpty()) null else params.key + 1)
                networkState.postValue(NetworkState.SUCCESS)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                retry = { loadAfter(params, callback) }
                networkState.postValue(NetworkState.ERROR(e.message))
            }
        }
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, T>) {
        // pages are only appended
    }
}
