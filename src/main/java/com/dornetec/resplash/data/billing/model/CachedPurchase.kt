/*
 * Wraps a billing Purchase, caching its token and first SKU, and compares by the wrapped Purchase.
 */
package com.dornetec.resplash.data.billing.model

import com.android.billingclient.api.Purchase

class CachedPurchase(val data: Purchase) {
    /**
     * id is not used by equals or hashCode.
     */
    var id = 0
    val purchaseToken: String
    val sku: String

    override fun equals(other: Any?): Boolean {
        if (other is CachedPurchase) {
            return data == other.data
        } else if (other is Purchase) {
            return data == other
        }
        return false
    }

    override fun hashCode(): Int {
        return data.hashCode()
    }

    init {
        purchaseToken = data.purchaseToken
        // Throws if the purchase lists no SKUs.
        sku = data.skus[0]
    }
}
