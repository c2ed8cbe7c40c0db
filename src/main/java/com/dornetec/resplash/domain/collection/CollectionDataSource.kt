/*
 * Holds only the collection Order enum, which pairs each order's title string resource with its
 * value, "new" or "rec".
 */
package com.dornetec.resplash.domain.collection

import androidx.annotation.StringRes
import com.dornetec.resplash.R

/** The orders of the collection lists (MainActivity's order dialog); no collection list is served. */
class CollectionDataSource {

    enum class Order(@StringRes val titleRes: Int, val value: String) {
        NEW(R.string.order_latest, "new"),
        REC(R.string.recommend, "rec")
    }
}
