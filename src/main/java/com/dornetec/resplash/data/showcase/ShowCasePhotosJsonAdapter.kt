/*
 * Converts ShowCasePhotos to and from JSON objects with the keys "photo" and "type" using Moshi.
 * Both fields go through nullable delegate adapters that Moshi supplies at construction. The
 * options table lets the reader match key names by index instead of comparing strings.
 */
package com.dornetec.resplash.data.showcase

import com.dornetec.resplash.data.photo.model.WallPhoto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ShowCasePhotosJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ShowCasePhotos>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("photo", "type")
    private val nullableWallPhotoAdapter: JsonAdapter<WallPhoto?> =
        moshi.adapter(WallPhoto::class.java, emptySet(), "photo")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "type")

    /**
     * The capacity 36 is the exact length of the result: 21 characters for the prefix, 14 for the
     * class name and one for the closing parenthesis.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("ShowCasePhotos").append(')')
    }

    override fun fromJson(reader: JsonReader): ShowCasePhotos {
        var photo: WallPhoto? = null
        var type: String? = null
        reader.beginObject()
        // A key missing from the input leaves its field null, a repeated key overwrites the
        // earlier value, and a JSON null yields null through the delegate.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> photo = nullableWallPhotoAdapter.fromJson(reader)
                1 -> type = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ShowCasePhotos(
            photo = photo,
            type = type
        )
    }

    override fun toJson(writer: JsonWriter, value_: ShowCasePhotos?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("photo")
        nullableWallPhotoAdapter.toJson(writer, value_.photo)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
