/*
 * Maps Res to and from a JSON object with keys total, vertical and wallpaper. One nullable Int
 * adapter serves total, and one list adapter, obtained once from the Moshi instance, serves both
 * photo lists. fromJson collects each known field into a local variable and skips unknown names
 * with their values. It builds Res after the object closes, so absent keys stay null.
 */
package com.dornetec.resplash.data.photo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ResJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Res>() {
  /**
   * The option order fixes the indices 0, 1 and 2 that the when branches below match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("total", "vertical", "wallpaper")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "total")

  private val nullableListOfAIPhotoAdapter: JsonAdapter<List<AIPhoto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AIPhoto::class.java), emptySet(),
      "vertical")

  override fun toString(): String = buildString(25) {
      append("GeneratedJsonAdapter(").append("Res").append(')') }

  override fun fromJson(reader: JsonReader): Res {
    var total: Int? = null
    var vertical: List<AIPhoto>? = null
    var wallpaper: List<AIPhoto>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // A key that appears twice keeps the value read last.
      when (reader.selectName(options)) {
        0 -> total = nullableIntAdapter.fromJson(reader)
        1 -> vertical = nullableListOfAIPhotoAdapter.fromJson(reader)
        2 -> wallpaper = nullableListOfAIPhotoAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Res(
        total = total,
        vertical = vertical,
        wallpaper = wallpaper
    )
  }

  override fun toJson(writer: JsonWriter, value_: Res?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the same order as the options, even when a field is null.
    writer.beginObject()
    writer.name("total")
    nullableIntAdapter.toJson(writer, value_.total)
    writer.name("vertical")
    nullableListOfAIPhotoAdapter.toJson(writer, value_.vertical)
    writer.name("wallpaper")
    nullableListOfAIPhotoAdapter.toJson(writer, value_.wallpaper)
    writer.endObject()
  }
}
