/*
 * Converts Album objects to and from JSON objects with Moshi, mapping ten snake_case keys
 * one-to-one onto Album's constructor parameters. The constructor gets four value adapters from
 * the supplied Moshi once, and both directions reuse them. fromJson matches each incoming name
 * against options, stores the value in a local, and builds the Album only after the object closes.
 * toJson writes the same ten keys in the same order. No key is required, so any key left out comes
 * back as null.
 */
package com.dornetec.resplash.data.photo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AlbumJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Album>() {
    /**
     * selectName returns a key's position in this list, so the order here must match the when
     * branches in fromJson. A new key needs both an appended entry and a branch for its index.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "id",
            "count",
            "category",
            "status",
            "like_count",
            "favorite_count",
            "visit_count",
            "name",
            "covers",
            "tags",
        )

    /**
     * javaObjectType asks for the boxed Integer adapter, which accepts JSON null. This one
     * instance serves all seven Int fields even though it is looked up under the label "id".
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(
            Int::class.javaObjectType,
            emptySet(),
            "id",
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "name",
        )

    /**
     * Types.newParameterizedType builds List<String> at runtime, because the element type can't be
     * expressed as a plain Class.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                String::class.java,
            ),
            emptySet(),
            "covers",
        )

    private val nullableTagsAdapter: JsonAdapter<Tags?> =
        moshi.adapter(
            Tags::class.java,
            emptySet(),
            "tags",
        )

    /**
     * The capacity of 27 is the exact length of "GeneratedJsonAdapter(Album)": 21 characters of
     * prefix, 5 for the type name and 1 for the closing parenthesis.
     */
    override fun toString(): String =
        buildString(27) {
            append("GeneratedJsonAdapter(").append("Album").append(')')
        }

    override fun fromJson(reader: JsonReader): Album {
        var id: Int? = null
        var count: Int? = null
        var category: Int? = null
        var status: Int? = null
        var like_count: Int? = null
        var favorite_count: Int? = null
        var visit_count: Int? = null
        var name: String? = null
        var covers: List<String>? = null
        var tags: Tags? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites its local, so the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> {
                    id = nullableIntAdapter.fromJson(reader)
                }

                1 -> {
                    count = nullableIntAdapter.fromJson(reader)
                }

                2 -> {
                    category = nullableIntAdapter.fromJson(reader)
                }

                3 -> {
                    status = nullableIntAdapter.fromJson(reader)
                }

                4 -> {
                    like_count = nullableIntAdapter.fromJson(reader)
                }

                5 -> {
                    favorite_count = nullableIntAdapter.fromJson(reader)
                }

                6 -> {
                    visit_count = nullableIntAdapter.fromJson(reader)
                }

                7 -> {
                    name = nullableStringAdapter.fromJson(reader)
                }

                8 -> {
                    covers = nullableListOfStringAdapter.fromJson(reader)
                }

                9 -> {
                    tags = nullableTagsAdapter.fromJson(reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName leaves an unmatched name unconsumed, so skipName must run before
                    // skipValue drops that key's value, nested objects included.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Album(
            id = id,
            count = count,
            category = category,
            status = status,
            like_count = like_count,
            favorite_count = favorite_count,
            visit_count = visit_count,
            name = name,
            covers = covers,
            tags = tags,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: Album?,
    ) {
        if (value_ == null) {
            // A null Album is rejected here, so a nullable Album position must use this adapter
            // wrapped in nullSafe(), as the message says.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every key is named even when its value is null. With JsonWriter's default of
        // serializeNulls off, a null value such as a missing "name" drops the whole pair from the
        // output.
        writer.name("id")
        nullableIntAdapter.toJson(writer, value_.id)
        writer.name("count")
        nullableIntAdapter.toJson(writer, value_.count)
        writer.name("category")
        nullableIntAdapter.toJson(writer, value_.category)
        writer.name("status")
        nullableIntAdapter.toJson(writer, value_.status)
        writer.name("like_count")
        nullableIntAdapter.toJson(writer, value_.like_count)
        writer.name("favorite_count")
        nullableIntAdapter.toJson(writer, value_.favorite_count)
        writer.name("visit_count")
        nullableIntAdapter.toJson(writer, value_.visit_count)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("covers")
        nullableListOfStringAdapter.toJson(writer, value_.covers)
        writer.name("tags")
        nullableTagsAdapter.toJson(writer, value_.tags)
        writer.endObject()
    }
}
