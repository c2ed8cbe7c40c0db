/*
 * Holds an optional list of GoodsDetail items that Moshi fills from JSON and that can travel in a
 * Parcel, with each item written and read by GoodsDetail itself. writeToParcel and the Parcel
 * constructor must write and read the same fields in the same order.
 */
package com.dornetec.resplash.data.tbk

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Resultlist(
    val map_data: List<GoodsDetail>?
) : Parcelable {
    // A leading int marks whether map_data is present, followed by its size and items
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) {
            null
        } else {
            val size = parcel.readInt()
            val list = ArrayList<GoodsDetail>(size)
            var i = 0
            // The stored count drives the loop. An empty list writes flag 1 and size 0, and it
            // reads back as an empty list rather than null.
            while (i != size) {
                list.add(GoodsDetail.CREATOR.createFromParcel(parcel))
                i++
            }
            list
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (map_data == null) {
            parcel.writeInt(0)
            return
        }
        parcel.writeInt(1)
        parcel.writeInt(map_data.size)
        for (detail in map_data) {
            detail.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Resultlist> {
        override fun createFromParcel(parcel: Parcel): Resultlist {
            return Resultlist(parcel)
        }

        override fun newArray(size: Int): Array<Resultlist?> {
            return arrayOfNulls(size)
        }
    }
}
