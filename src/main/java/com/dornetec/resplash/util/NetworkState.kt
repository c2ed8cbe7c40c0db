/*
 * Models the load state of a paged list as a closed set of cases that the UI can switch over.
 */
package com.dornetec.resplash.util

/**
 * State of a list load (Listing.networkState / refreshState): LOADING while a page is asked for, SUCCESS when
 * it came, EMPTY when the first page came back without items, ERROR(message) when the call failed.
 */
sealed class NetworkState {
    object LOADING : NetworkState()
    object SUCCESS : NetworkState()
    object EMPTY : NetworkState()
    /**
     * A data class, so two errors with the same message compare equal.
     */
    data class ERROR(val message: String?) : NetworkState()
}
