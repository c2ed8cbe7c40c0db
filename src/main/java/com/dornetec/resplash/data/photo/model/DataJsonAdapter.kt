/*
 * Maps Data to and from a JSON object whose only known key, "object_list", fills the photoList
 * property. A List<WallPhoto> adapter, built once from the supplied Moshi, handles the elements in
 * both directions. fromJson skips any other key and returns Data with a null list when the key is
 * absent. toJson always writes "object_list" and throws on a null Data.
 */
package com.dornetec.resplash.data.photo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class DataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Data>() {
    private val options: JsonReader.Options = JsonReader.Options.of("object_list")

    /**
     * The JSON key is "object_list", but this lookup is labelled with the Kotlin property name
     * photoList.
     */
    private val nullableListOfWallPhotoAdapter: JsonAdapter<List<WallPhoto>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                WallPhoto::class.java,
            ),
            emptySet(),
            "photoList",
        )

    override fun toString(): String =
        buildString(26) {
            append("GeneratedJsonAdapter(").append("Data").append(')')
        }

    override fun fromJson(reader: JsonReader): Data {
        var photoList: List<WallPhoto>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    photoList = nullableListOfWallPhotoAdapter.fromJson(reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Data(
            photoList = photoList,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: Data?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("object_list")
        nullableListOfWallPhotoAdapter.toJson(writer, value_.photoList)
        writer.endObject()
    }
}
