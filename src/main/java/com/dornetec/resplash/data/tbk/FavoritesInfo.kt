/*
 * Carries a total count and a nested FavoritesList, and parcels them field by field with a
 * presence flag before each nullable value.
 */
package com.dornetec.resplash.data.tbk

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FavoritesInfo(
    val total_count: Int?,
    val favorites_list: FavoritesList?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (total_count == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(total_count)
        }
        if (favorites_list == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The list is written inline rather than as a separate Parcelable, so it is read back
            // directly with FavoritesList.createFromParcel instead of a class loader lookup.
            favorites_list.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FavoritesInfo> {
        override fun createFromParcel(parcel: Parcel): FavoritesInfo {
            // Values are read in the order they were written: count flag, count, list flag, list.
            // Reading out of order would misalign every later field.
            val hasTotalCount = parcel.readInt() != 0
            val totalCount = if (hasTotalCount) parcel.readInt() else null
            val hasFavoritesList = parcel.readInt() != 0
            val favoritesList = if (hasFavoritesList) FavoritesList.createFromParcel(parcel) else null
            return FavoritesInfo(totalCount, favoritesList)
        }

        override fun newArray(size: Int): Array<FavoritesInfo?> {
            return Array(size) { null }
        }
    }
}
