/*
 * Converts MaterialResponse to and from a JSON object with a single handled key, result_list,
 * passing the nested value to the Resultlist adapter taken from the Moshi instance. Reading walks
 * the object's names, keeps the last result_list seen and skips every other name with its value.
 * Writing names that one key and hands the value, which may be null, to the same adapter.
 */
package com.dornetec.resplash.data.tbk

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MaterialResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MaterialResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("result_list")

    private val nullableResultlistAdapter: JsonAdapter<Resultlist?> =
            moshi.adapter(Resultlist::class.java, emptySet(), "result_list")

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("MaterialResponse").append(')') }

    override fun fromJson(reader: JsonReader): MaterialResponse {
        var result_list: Resultlist? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> result_list = nullableResultlistAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing or null result_list yields a MaterialResponse whose result_list is null, not
        // an error.
        return MaterialResponse(
                result_list = result_list
        )
    }

    override fun toJson(writer: JsonWriter, value_: MaterialResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result_list")
        nullableResultlistAdapter.toJson(writer, value_.result_list)
        writer.endObject()
    }
}
