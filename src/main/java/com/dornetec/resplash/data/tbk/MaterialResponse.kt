/*
 * Holds an optional Resultlist that Moshi reads from JSON and that Android can pass around as a
 * Parcelable. writeToParcel and the Parcel constructor share one layout, so changing one means
 * changing the other.
 */
package com.dornetec.resplash.data.tbk

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MaterialResponse(
    val result_list: Resultlist?
) : Parcelable {
    // A leading int marks whether result_list is present
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else Resultlist.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (result_list == null) {
            parcel.writeInt(0)
            return
        }
        // Flag 1 tells the reader that the nested Resultlist follows; a null field writes only 0
        // and nothing after it.
        parcel.writeInt(1)
        result_list.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MaterialResponse> {
        override fun createFromParcel(parcel: Parcel): MaterialResponse {
            return MaterialResponse(parcel)
        }

        override fun newArray(size: Int): Array<MaterialResponse?> {
            return arrayOfNulls(size)
        }
    }
}
