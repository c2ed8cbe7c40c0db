/*
 * Reads and writes Ratio as a JSON object with keys x and y, both handled by one nullable Int
 * adapter taken from the Moshi instance. Names not listed in options are skipped along with their
 * values. Any key left out of the input stays null in the result.
 */
package com.dornetec.resplash.data.photo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RatioJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Ratio>() {
  /**
   * selectName returns 0 for x and 1 for y, which is the order the when branches rely on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("x",
      "y")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "x")

  override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Ratio").append(')') }

  override fun fromJson(reader: JsonReader): Ratio {
    var x: Int? = null
    var y: Int? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> x = nullableIntAdapter.fromJson(reader)
        1 -> y = nullableIntAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Ratio(
        x = x,
        y = y
    )
  }

  /**
   * A null Ratio is rejected here, so callers that must write null need the nullSafe wrapper.
   */
  override fun toJson(writer: JsonWriter, value_: Ratio?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("x")
    nullableIntAdapter.toJson(writer, value_.x)
    writer.name("y")
    nullableIntAdapter.toJson(writer, value_.y)
    writer.endObject()
  }
}
