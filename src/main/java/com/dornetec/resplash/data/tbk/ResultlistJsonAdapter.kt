/*
 * Converts Resultlist to and from a JSON object whose only handled key is map_data, delegating the
 * array to a List<GoodsDetail> adapter built once from the Moshi instance. fromJson keeps the last
 * map_data value it finds and skips any other name along with its value. If the key is absent, it
 * returns a Resultlist whose map_data is null.
 */
package com.dornetec.resplash.data.tbk

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ResultlistJsonAdapter(moshi: Moshi) : JsonAdapter<Resultlist>() {
    private val options: JsonReader.Options = JsonReader.Options.of("map_data")

    /**
     * Types.newParameterizedType keeps the element type, so Moshi builds a list adapter that
     * decodes each element as GoodsDetail rather than as a plain map.
     */
    private val nullableListOfGoodsDetailAdapter: JsonAdapter<List<GoodsDetail>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                      GoodsDetail::class.java), emptySet(), "map_data")

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("Resultlist").append(')') }

    override fun fromJson(reader: JsonReader): Resultlist {
        var map_data: List<GoodsDetail>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> map_data = nullableListOfGoodsDetailAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Resultlist(
                map_data = map_data
        )
    }

    override fun toJson(writer: JsonWriter, value_: Resultlist?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("map_data")
        nullableListOfGoodsDetailAdapter.toJson(writer, value_.map_data)
        writer.endObject()
    }
}
