/*
 * Holds an optional list of strings in a field named string, which Moshi can read and a Parcel can
 * store.
 */
package com.dornetec.resplash.data.tbk

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SmallImages(
        val string: List<String>?
) : Parcelable {
    /**
     * createStringArrayList returns null when writeStringList was given null, so a missing list
     * survives the round trip without a separate flag.
     */
    constructor(parcel: Parcel) : this(
            parcel.createStringArrayList()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(string)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SmallImages> {
        override fun createFromParcel(parcel: Parcel): SmallImages {
            return SmallImages(parcel)
        }

        override fun newArray(size: Int): Array<SmallImages?> {
            return arrayOfNulls(size)
        }
    }
}
