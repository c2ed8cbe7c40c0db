/*
 * Maps FavoritesInfo to and from a JSON object with the keys "total_count" and "favorites_list".
 * The nested list is handled by the FavoritesList adapter that Moshi resolves at construction, so
 * decoding recurses from this object into the list and its details.
 */
package com.dornetec.resplash.data.tbk

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FavoritesInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FavoritesInfo>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("total_count", "favorites_list")
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "total_count")
    private val nullableFavoritesListAdapter: JsonAdapter<FavoritesList?> =
        moshi.adapter(FavoritesList::class.java, emptySet(), "favorites_list")

    /**
     * The capacity 35 is exact: 21 prefix characters, 13 for the class name and one parenthesis.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("FavoritesInfo").append(')')
    }

    override fun fromJson(reader: JsonReader): FavoritesInfo {
        var total_count: Int? = null
        var favorites_list: FavoritesList? = null
        reader.beginObject()
        // Unknown keys are skipped together with their whole value, including nested objects;
        // missing keys leave the field null.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> total_count = nullableIntAdapter.fromJson(reader)
                1 -> favorites_list = nullableFavoritesListAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return FavoritesInfo(
            total_count = total_count,
            favorites_list = favorites_list
        )
    }

    override fun toJson(writer: JsonWriter, value_: FavoritesInfo?) {
        // A null FavoritesInfo is rejected here, so callers that need null support wrap the
        // adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys are written in the order total_count then favorites_list, whatever the input order
        // was.
        writer.name("total_count")
        nullableIntAdapter.toJson(writer, value_.total_count)
        writer.name("favorites_list")
        nullableFavoritesListAdapter.toJson(writer, value_.favorites_list)
        writer.endObject()
    }
}
