/*
 * Builds Listings from a source-making function or from a bare page loader, so a repository can
 * page a service call without its own factory or source class.
 */
package com.dornetec.resplash.domain

import kotlinx.coroutines.CoroutineScope

/** The Listing of the sources [create] makes (a new one on every refresh). */
fun <T : Any> listingOf(create: () -> BaseDataSource<String, T>): Listing<T> =
    object : BaseDataSourceFactory<String, T>() {
        override fun createDataSource() = create()
    }.createListing()

/** The Listing of a BaseDataSource whose page [load] asks the server for; a missing list is an empty page. */
fun <T : Any> pagedListing(scope: CoroutineScope, load: suspend (page: Int, perPage: Int) -> List<T>?): Listing<T> =
    listingOf {
        object : BaseDataSource<String, T>(scope) {
            /**
             * A null from load becomes an empty page, which BaseDataSource takes as the end of the
             * list.
             */
            override suspend fun getPage(page: Int, perPage: Int): MutableList<T> =
                load(page, perPage).orEmpty().toMutableList()
        }
    }
