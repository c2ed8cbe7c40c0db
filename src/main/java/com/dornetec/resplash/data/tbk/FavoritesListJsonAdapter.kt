/*
 * Converts FavoritesList to and from a JSON object holding a single "favorites_detail" array. The
 * delegate is requested for the parameterized type List<FavoritesDetail>, so Moshi decodes each
 * array item through the FavoritesDetail adapter.
 */
package com.dornetec.resplash.data.tbk

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class FavoritesListJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FavoritesList>() {

    private val options: JsonReader.Options = JsonReader.Options.of("favorites_detail")
    private val nullableListOfFavoritesDetailAdapter: JsonAdapter<List<FavoritesDetail>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, FavoritesDetail::class.java),
            emptySet(),
            "favorites_detail"
        )

    /**
     * The capacity 35 equals the 21-character prefix, the 13-character class name and the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("FavoritesList").append(')')
    }

    override fun fromJson(reader: JsonReader): FavoritesList {
        var favorites_detail: List<FavoritesDetail>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An absent key or a JSON null gives a null list, while an empty array gives an
                // empty list.
                0 -> favorites_detail = nullableListOfFavoritesDetailAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return FavoritesList(
            favorites_detail = favorites_detail
        )
    }

    override fun toJson(writer: JsonWriter, value_: FavoritesList?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The single key is always written, and a null list is passed to the delegate as null.
        writer.name("favorites_detail")
        nullableListOfFavoritesDetailAdapter.toJson(writer, value_.favorites_detail)
        writer.endObject()
    }
}
