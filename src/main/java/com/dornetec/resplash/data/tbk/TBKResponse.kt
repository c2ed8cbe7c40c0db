/*
 * Holds an optional MaterialResponse, and the @Json annotation maps it to a longer JSON key while
 * Kotlin code uses materialResponse. It also travels as a Parcelable, with the constructor reading
 * what writeToParcel wrote. That is a presence int and, when it is 1, the nested MaterialResponse,
 * which in turn writes its own flag and its Resultlist.
 */
package com.dornetec.resplash.data.tbk

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TBKResponse(
        @Json(name = "tbk_dg_optimus_material_response")
        val materialResponse: MaterialResponse?
) : Parcelable {
    // A leading int marks whether materialResponse is present
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) null else MaterialResponse.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (materialResponse == null) {
            parcel.writeInt(0)
            return
        }
        parcel.writeInt(1)
        materialResponse.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TBKResponse> {
        override fun createFromParcel(parcel: Parcel): TBKResponse {
            return TBKResponse(parcel)
        }

        override fun newArray(size: Int): Array<TBKResponse?> {
            return arrayOfNulls(size)
        }
    }
}
