/*
 * Holds one goods record whose twenty fields are all nullable, mostly strings, and can be
 * flattened to and from an Android Parcel. The JsonClass annotation asks Moshi's code generator to
 * build its JSON adapter. The parcel constructor and writeToParcel must walk the fields in the
 * same order: favorites_info first, then eighteen strings, then small_images. CREATOR is the entry
 * point Android uses to rebuild instances from a parcel.
 */
package com.dornetec.resplash.data.tbk

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GoodsDetail(
    val favorites_info: FavoritesInfo?,
    val coupon_amount: String?,
    val shop_title: String?,
    val coupon_start_fee: String?,
    val item_id: String?,
    val user_type: String?,
    val zk_final_price: String?,
    val title: String?,
    val item_description: String?,
    val seller_id: String?,
    val volume: String?,
    val pict_url: String?,
    val click_url: String?,
    val coupon_click_url: String?,
    val white_image: String?,
    val short_title: String?,
    val coupon_info: String?,
    val coupon_share_url: String?,
    val reserve_price: String?,
    val small_images: SmallImages?
) : Parcelable {
    // Nullable nested parcelables are preceded by a presence flag (0 = null, 1 = present)
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else FavoritesInfo.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) SmallImages.CREATOR.createFromParcel(parcel) else null
    ) {
    }

    /**
     * Fields are written in exactly the order the parcel constructor reads them. Moving, adding or
     * removing a field here without the same change there shifts every later read onto the wrong
     * value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null favorites_info is written as a lone 0. Otherwise a 1 is followed by the nested
        // object's own parcel data, which the constructor hands to FavoritesInfo.CREATOR.
        if (favorites_info == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            favorites_info.writeToParcel(parcel, flags)
        }
        parcel.writeString(coupon_amount)
        parcel.writeString(shop_title)
        parcel.writeString(coupon_start_fee)
        parcel.writeString(item_id)
        parcel.writeString(user_type)
        parcel.writeString(zk_final_price)
        parcel.writeString(title)
        parcel.writeString(item_description)
        parcel.writeString(seller_id)
        parcel.writeString(volume)
        parcel.writeString(pict_url)
        parcel.writeString(click_url)
        parcel.writeString(coupon_click_url)
        parcel.writeString(white_image)
        parcel.writeString(short_title)
        parcel.writeString(coupon_info)
        parcel.writeString(coupon_share_url)
        parcel.writeString(reserve_price)
        if (small_images == null) {
            parcel.writeInt(0)
            // small_images is the last field, so this return only ends the write. A field added
            // after this point would be skipped whenever small_images is null.
            return
        }
        parcel.writeInt(1)
        small_images.writeToParcel(parcel, flags)
    }

    /**
     * Returning 0 declares that the flattened data holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GoodsDetail> {
        override fun createFromParcel(parcel: Parcel): GoodsDetail {
            return GoodsDetail(parcel)
        }

        override fun newArray(size: Int): Array<GoodsDetail?> {
            return arrayOfNulls(size)
        }
    }
}
