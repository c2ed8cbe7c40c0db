/*
 * Converts PhotoTagResponse to and from a JSON object with the single key data. Reading walks the
 * object's names, fills a local variable from a list adapter obtained once from the Moshi
 * instance, and builds the response after the object closes. Writing emits the same key from the
 * value's field.
 */
package com.dornetec.resplash.data.photo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class PhotoTagResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PhotoTagResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data")

  private val nullableListOfPhotoTagAdapter: JsonAdapter<List<PhotoTag>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PhotoTag::class.java),
      emptySet(), "data")

  /**
   * The capacity 38 is the label's length: 21 characters of prefix, 16 for the class name and 1
   * for the closing parenthesis.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("PhotoTagResponse").append(')') }

  override fun fromJson(reader: JsonReader): PhotoTagResponse {
    var `data`: List<PhotoTag>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated data key keeps the value read last, and a missing one leaves data null.
        0 -> `data` = nullableListOfPhotoTagAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PhotoTagResponse(
        `data` = `data`
    )
  }

  override fun toJson(writer: JsonWriter, value_: PhotoTagResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    nullableListOfPhotoTagAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
