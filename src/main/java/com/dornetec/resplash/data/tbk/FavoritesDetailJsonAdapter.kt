/*
 * Reads and writes FavoritesDetail as a JSON object with the keys "favorites_id" and
 * "favorites_title". fromJson walks the object once and sends each key, by its index in options,
 * to a nullable delegate adapter from Moshi. toJson writes both keys back in a fixed order.
 */
package com.dornetec.resplash.data.tbk

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FavoritesDetailJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FavoritesDetail>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("favorites_id", "favorites_title")
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "favorites_id")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "favorites_title")

    /**
     * The capacity 37 matches the result: a 21-character prefix, the 15-character class name and
     * the closing parenthesis.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("FavoritesDetail").append(')')
    }

    override fun fromJson(reader: JsonReader): FavoritesDetail {
        var favorites_id: Int? = null
        var favorites_title: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null or an absent key leaves the field null, and if a key repeats, the
                // last value wins.
                0 -> favorites_id = nullableIntAdapter.fromJson(reader)
                1 -> favorites_title = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return FavoritesDetail(
            favorites_id = favorites_id,
            favorites_title = favorites_title
        )
    }

    override fun toJson(writer: JsonWriter, value_: FavoritesDetail?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Both names are always written; whether a null value keeps its pair depends on the
        // writer's serializeNulls setting.
        writer.name("favorites_id")
        nullableIntAdapter.toJson(writer, value_.favorites_id)
        writer.name("favorites_title")
        nullableStringAdapter.toJson(writer, value_.favorites_title)
        writer.endObject()
    }
}
