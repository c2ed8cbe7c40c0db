/*
 * Converts SmallImages to and from a JSON object with one handled key, string, whose value is an
 * array of strings read and written through a List<String> adapter obtained from Moshi. Unknown
 * names are skipped along with their values. A repeated string key leaves the last value, and an
 * absent key gives a null list.
 */
package com.dornetec.resplash.data.tbk

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class SmallImagesJsonAdapter(moshi: Moshi) : JsonAdapter<SmallImages>() {
    private val options: JsonReader.Options = JsonReader.Options.of("string")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
                    "string")

    /**
     * The capacity is the exact length: 21 characters of prefix, 11 of the class name and the
     * closing parenthesis make 33.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("SmallImages").append(')') }

    override fun fromJson(reader: JsonReader): SmallImages {
        var string: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> string = nullableListOfStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SmallImages(
                string = string
        )
    }

    override fun toJson(writer: JsonWriter, value_: SmallImages?) {
        // Only a null SmallImages is rejected here; a null list inside it is passed on to the list
        // adapter.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("string")
        nullableListOfStringAdapter.toJson(writer, value_.string)
        writer.endObject()
    }
}
