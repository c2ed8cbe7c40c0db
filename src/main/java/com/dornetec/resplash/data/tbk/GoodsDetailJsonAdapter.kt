/*
 * Converts GoodsDetail to and from JSON through Moshi's streaming reader and writer, using JSON
 * keys spelled exactly like the constructor parameters. Reading matches each key against a fixed
 * name table by index, fills local variables, and builds the object once the closing brace is
 * consumed. Writing emits every key in that same table order. Nested values and strings are
 * delegated to three adapters, which are looked up from the Moshi instance when this adapter is
 * constructed.
 */
package com.dornetec.resplash.data.tbk

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * The Moshi instance is used only to look up the delegate adapters. Those adapters and the name
 * table are the only state this class keeps.
 */
class GoodsDetailJsonAdapter(moshi: Moshi) : JsonAdapter<GoodsDetail>() {

    /**
     * The positions in this list are the indexes selectName returns, so the when branches in
     * fromJson depend on this order. Inserting a name shifts every later index: for example, a new
     * name at position 1 would make coupon_amount index 2 and route its value into shop_title.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "favorites_info",
        "coupon_amount",
        "shop_title",
        "coupon_start_fee",
        "item_id",
        "user_type",
        "zk_final_price",
        "title",
        "item_description",
        "seller_id",
        "volume",
        "pict_url",
        "click_url",
        "coupon_click_url",
        "white_image",
        "short_title",
        "coupon_info",
        "coupon_share_url",
        "reserve_price",
        "small_images"
    )

    /**
     * The trailing string is the field name Moshi uses in its error messages for this delegate.
     */
    private val nullableFavoritesInfoAdapter: JsonAdapter<FavoritesInfo?> =
        moshi.adapter<FavoritesInfo?>(FavoritesInfo::class.java, emptySet(), "favorites_info")

    /**
     * One adapter serves all eighteen string fields. coupon_amount is only the name passed to the
     * lookup.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "coupon_amount")

    private val nullableSmallImagesAdapter: JsonAdapter<SmallImages?> =
        moshi.adapter<SmallImages?>(SmallImages::class.java, emptySet(), "small_images")

    /**
     * Every field starts as null, so a key missing from the JSON leaves its property null instead
     * of causing a failure. When a key appears twice, the last value wins because each branch
     * simply reassigns the variable.
     */
    override fun fromJson(reader: JsonReader): GoodsDetail {
        var favorites_info: FavoritesInfo? = null
        var coupon_amount: String? = null
        var shop_title: String? = null
        var coupon_start_fee: String? = null
        var item_id: String? = null
        var user_type: String? = null
        var zk_final_price: String? = null
        var title: String? = null
        var item_description: String? = null
        var seller_id: String? = null
        var volume: String? = null
        var pict_url: String? = null
        var click_url: String? = null
        var coupon_click_url: String? = null
        var white_image: String? = null
        var short_title: String? = null
        var coupon_info: String? = null
        var coupon_share_url: String? = null
        var reserve_price: String? = null
        var small_images: SmallImages? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName consumes a matching key and returns its position in options. When the key
            // is not listed, it returns -1 without consuming the key.
            when (reader.selectName(this.options)) {
                0 -> favorites_info = this.nullableFavoritesInfoAdapter.fromJson(reader)
                1 -> coupon_amount = this.nullableStringAdapter.fromJson(reader)
                2 -> shop_title = this.nullableStringAdapter.fromJson(reader)
                3 -> coupon_start_fee = this.nullableStringAdapter.fromJson(reader)
                4 -> item_id = this.nullableStringAdapter.fromJson(reader)
                5 -> user_type = this.nullableStringAdapter.fromJson(reader)
                6 -> zk_final_price = this.nullableStringAdapter.fromJson(reader)
                7 -> title = this.nullableStringAdapter.fromJson(reader)
                8 -> item_description = this.nullableStringAdapter.fromJson(reader)
                9 -> seller_id = this.nullableStringAdapter.fromJson(reader)
                10 -> volume = this.nullableStringAdapter.fromJson(reader)
                11 -> pict_url = this.nullableStringAdapter.fromJson(reader)
                12 -> click_url = this.nullableStringAdapter.fromJson(reader)
                13 -> coupon_click_url = this.nullableStringAdapter.fromJson(reader)
                14 -> white_image = this.nullableStringAdapter.fromJson(reader)
                15 -> short_title = this.nullableStringAdapter.fromJson(reader)
                16 -> coupon_info = this.nullableStringAdapter.fromJson(reader)
                17 -> coupon_share_url = this.nullableStringAdapter.fromJson(reader)
                18 -> reserve_price = this.nullableStringAdapter.fromJson(reader)
                19 -> small_images = this.nullableSmallImagesAdapter.fromJson(reader)
                -1 -> {
                    // After a -1 the unmatched key is still pending. The name is therefore skipped
                    // first, then its value, which may be a nested object or array.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // The closing brace is consumed after every key has been handled. Only then is the object
        // built, with arguments in the constructor's parameter order.
        reader.endObject()
        return GoodsDetail(
            favorites_info,
            coupon_amount,
            shop_title,
            coupon_start_fee,
            item_id,
            user_type,
            zk_final_price,
            title,
            item_description,
            seller_id,
            volume,
            pict_url,
            click_url,
            coupon_click_url,
            white_image,
            short_title,
            coupon_info,
            coupon_share_url,
            reserve_price,
            small_images
        )
    }

    /**
     * Keys are emitted in the fixed options order, whatever order they had in the JSON that was
     * read. A null property is handed to its delegate adapter as null.
     */
    override fun toJson(writer: JsonWriter, value: GoodsDetail?) {
        // Only a GoodsDetail that is itself null is refused here. Callers who need a JSON null in
        // that case must use the nullSafe() wrapper named in the message.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("favorites_info")
        this.nullableFavoritesInfoAdapter.toJson(writer, value.favorites_info)
        writer.name("coupon_amount")
        this.nullableStringAdapter.toJson(writer, value.coupon_amount)
        writer.name("shop_title")
        this.nullableStringAdapter.toJson(writer, value.shop_title)
        writer.name("coupon_start_fee")
        this.nullableStringAdapter.toJson(writer, value.coupon_start_fee)
        writer.name("item_id")
        this.nullableStringAdapter.toJson(writer, value.item_id)
        writer.name("user_type")
        this.nullableStringAdapter.toJson(writer, value.user_type)
        writer.name("zk_final_price")
        this.nullableStringAdapter.toJson(writer, value.zk_final_price)
        writer.name("title")
        this.nullableStringAdapter.toJson(writer, value.title)
        writer.name("item_description")
        this.nullableStringAdapter.toJson(writer, value.item_description)
        writer.name("seller_id")
        this.nullableStringAdapter.toJson(writer, value.seller_id)
        writer.name("volume")
        this.nullableStringAdapter.toJson(writer, value.volume)
        writer.name("pict_url")
        this.nullableStringAdapter.toJson(writer, value.pict_url)
        writer.name("click_url")
        this.nullableStringAdapter.toJson(writer, value.click_url)
        writer.name("coupon_click_url")
        this.nullableStringAdapter.toJson(writer, value.coupon_click_url)
        writer.name("white_image")
        this.nullableStringAdapter.toJson(writer, value.white_image)
        writer.name("short_title")
        this.nullableStringAdapter.toJson(writer, value.short_title)
        writer.name("coupon_info")
        this.nullableStringAdapter.toJson(writer, value.coupon_info)
        writer.name("coupon_share_url")
        this.nullableStringAdapter.toJson(writer, value.coupon_share_url)
        writer.name("reserve_price")
        this.nullableStringAdapter.toJson(writer, value.reserve_price)
        writer.name("small_images")
        this.nullableSmallImagesAdapter.toJson(writer, value.small_images)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity of 33 equals the length of the fixed text appended next: 20 characters for
        // GeneratedJsonAdapter, 11 for GoodsDetail and 2 parentheses.
        val sb = StringBuilder(33)
        sb.append("GeneratedJsonAdapter(GoodsDetail)")
        return sb.toString()
    }
}
