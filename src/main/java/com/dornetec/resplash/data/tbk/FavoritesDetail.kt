/*
 * Holds one favorites entry, which is read from JSON through its Moshi adapter and passed between
 * Android components as a Parcelable.
 */
package com.dornetec.resplash.data.tbk

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FavoritesDetail(
    val favorites_id: Int?,
    val favorites_title: String?
) : Parcelable {

    /**
     * A nullable Int is written as a presence flag followed by the value, so id 5 becomes 1 then 5
     * and a null id becomes a single 0; createFromParcel must read the same fields in this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (favorites_id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(favorites_id)
        }
        parcel.writeString(favorites_title)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FavoritesDetail> {
        override fun createFromParcel(parcel: Parcel): FavoritesDetail {
            val favoritesId = if (parcel.readInt() == 0) null else parcel.readInt()
            val favoritesTitle = parcel.readString()
            return FavoritesDetail(
                favorites_id = favoritesId,
                favorites_title = favoritesTitle
            )
        }

        override fun newArray(size: Int): Array<FavoritesDetail?> {
            return Array(size) { null }
        }
    }
}
