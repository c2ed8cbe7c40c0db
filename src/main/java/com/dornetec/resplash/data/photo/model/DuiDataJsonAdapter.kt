/*
 * Converts DuiData to and from a JSON object with the keys "next_start" and "object_list". The
 * constructor gets a boxed Int adapter and a List<ObjectList> adapter from the supplied Moshi
 * once. fromJson fills one local per matched key and skips unknown keys, so a missing key becomes
 * null. toJson first refuses a null DuiData, then writes both keys in the same order as options.
 */
package com.dornetec.resplash.data.photo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class DuiDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DuiData>() {
    /**
     * Index 0 is "next_start" and index 1 is "object_list". fromJson matches selectName's result
     * against these positions, so reordering this list without the branches would swap the fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("next_start", "object_list")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(
            Int::class.javaObjectType,
            emptySet(),
            "next_start",
        )

    private val nullableListOfObjectListAdapter: JsonAdapter<List<ObjectList>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                ObjectList::class.java,
            ),
            emptySet(),
            "object_list",
        )

    override fun toString(): String =
        buildString(29) {
            append("GeneratedJsonAdapter(").append("DuiData").append(')')
        }

    override fun fromJson(reader: JsonReader): DuiData {
        var next_start: Int? = null
        var object_list: List<ObjectList>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    next_start = nullableIntAdapter.fromJson(reader)
                }

                1 -> {
                    object_list = nullableListOfObjectListAdapter.fromJson(reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName is needed because selectName leaves a non-matching name in the
                    // reader, and skipValue then discards its value.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DuiData(
            next_start = next_start,
            object_list = object_list,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: DuiData?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("next_start")
        nullableIntAdapter.toJson(writer, value_.next_start)
        writer.name("object_list")
        nullableListOfObjectListAdapter.toJson(writer, value_.object_list)
        writer.endObject()
    }
}
