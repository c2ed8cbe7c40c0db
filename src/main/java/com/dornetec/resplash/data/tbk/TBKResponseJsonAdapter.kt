/*
 * Converts TBKResponse to and from a JSON object keyed by tbk_dg_optimus_material_response,
 * handing the nested object to the MaterialResponse adapter from Moshi. Reading skips every other
 * name along with its value and keeps the last match. A missing key gives a TBKResponse with a
 * null materialResponse.
 */
package com.dornetec.resplash.data.tbk

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TBKResponseJsonAdapter(moshi: Moshi) : JsonAdapter<TBKResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("tbk_dg_optimus_material_response")

    private val nullableMaterialResponseAdapter: JsonAdapter<MaterialResponse?> =
            moshi.adapter(MaterialResponse::class.java, emptySet(), "materialResponse")

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("TBKResponse").append(')') }

    override fun fromJson(reader: JsonReader): TBKResponse {
        var materialResponse: MaterialResponse? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> materialResponse = nullableMaterialResponseAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TBKResponse(
                materialResponse = materialResponse
        )
    }

    override fun toJson(writer: JsonWriter, value_: TBKResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tbk_dg_optimus_material_response")
        nullableMaterialResponseAdapter.toJson(writer, value_.materialResponse)
        writer.endObject()
    }
}
