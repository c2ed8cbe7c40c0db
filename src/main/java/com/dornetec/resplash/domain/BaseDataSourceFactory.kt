/*
 * Builds the Paging 2 LiveData list for a BaseDataSource subclass. It ties the network and refresh
 * states to whichever source is current, since Paging makes a new source after each invalidation.
 */
package com.dornetec.resplash.domain

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

/**
 * The factory of a [BaseDataSource]: subclasses make the source in [createDataSource]; [createListing] gives the
 * Listing the repositories hand out ([PAGE_SIZE] items a page, page 1 as big as the others).
 */
abstract class BaseDataSourceFactory<K, T : Any> : DataSource.Factory<Int, T>() {

    val sourceLiveData = MutableLiveData<BaseDataSource<K, T>>()

    abstract fun createDataSource(): BaseDataSource<K, T>

    override fun create(): DataSource<Int, T> {
        val source = createDataSource()
        // postValue updates sourceLiveData on the main thread later, so just after creation its
        // value can still be the old source or null. On null, refresh and retry do nothing.
        sourceLiveData.postValue(source)
        return source
    }

    fun createListing(pageSize: Int = PAGE_SIZE): Listing<T> {
        val config = PagedList.Config.Builder()
            .setPageSize(pageSize)
            .setInitialLoadSizeHint(pageSize)
            .setEnablePlaceholders(false)
            .build()
        return Listing(
            pagedList = LivePagedListBuilder(this, config).build(),
            networkState = sourceLiveData.switchMap { it.networkState },
            refreshState = sourceLiveData.switchMap { it.refreshState },
            refresh = { sourceLiveData.value?.invalidate() },
            retry = { sourceLiveData.value?.retryAllFailed() }
        )
    }

    companion object {
        const val PAGE_SIZE = 24
    }
}
