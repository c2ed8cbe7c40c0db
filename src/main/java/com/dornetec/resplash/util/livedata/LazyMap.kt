/*
 * Only getValue triggers initializer; get or [] still returns null for a key not yet computed.
 */
package com.dornetec.resplash.util.livedata

/** A map whose value for a key is made by [initializer] on first read and kept. */
fun <K, V> lazyMap(initializer: (K) -> V): Map<K, V> {
    val map = mutableMapOf<K, V>()
    return map.withDefault { key -> map.getOrPut(key) { initializer(key) } }
}
