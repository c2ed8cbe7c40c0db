/*
 * Wraps a nullable list of FavoritesDetail and writes it to a Parcel as a presence flag, an
 * element count and then each detail inline.
 */
package com.dornetec.resplash.data.tbk

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FavoritesList(
    val favorites_detail: List<FavoritesDetail>?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (favorites_detail == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(favorites_detail.size)
            // Each detail appends its own fields, so for two details the parcel holds 1, 2, then
            // the fields of the first and the second in list order.
            for (detail in favorites_detail) {
                detail.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FavoritesList> {
        override fun createFromParcel(parcel: Parcel): FavoritesList {
            return FavoritesList(
                favorites_detail = if (parcel.readInt() == 0) {
                    null
                } else {
                    // The count read here decides how many details are read, and it must equal the
                    // number written above.
                    val size = parcel.readInt()
                    val detailList = ArrayList<FavoritesDetail>(size)
                    for (i in 0 until size) {
                        detailList.add(FavoritesDetail.createFromParcel(parcel))
                    }
                    detailList
                }
            )
        }

        override fun newArray(size: Int): Array<FavoritesList?> {
            return Array(size) { null }
        }
    }
}
