/*
 * Reads and writes Avatar as a JSON object with a single "avatar" key, through a nullable String
 * adapter taken from the supplied Moshi. fromJson leaves avatar null when the key is missing or
 * null, and it drops any other key. toJson rejects a null Avatar and always names the one key,
 * whatever its value.
 */
package com.dornetec.resplash.data.photo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AvatarJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Avatar>() {
    private val options: JsonReader.Options = JsonReader.Options.of("avatar")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "avatar",
        )

    override fun toString(): String =
        buildString(28) {
            append("GeneratedJsonAdapter(").append("Avatar").append(')')
        }

    override fun fromJson(reader: JsonReader): Avatar {
        var avatar: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    avatar = nullableStringAdapter.fromJson(reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName does not consume an unmatched name, so that name is skipped first
                    // and then its value.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Avatar(
            avatar = avatar,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: Avatar?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("avatar")
        nullableStringAdapter.toJson(writer, value_.avatar)
        writer.endObject()
    }
}
