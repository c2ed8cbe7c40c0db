/*
 * Converts AccessToken to and from a JSON object with four keys. It reads each key by its index in
 * a fixed options list and hands each value to a per-type adapter taken from the Moshi instance at
 * construction. fromJson requires access_token to be present and non-null, treats the other three
 * keys as optional and skips unknown keys. toJson always writes all four names, null values
 * included.
 */
package com.dornetec.resplash.data.authorization.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("UNCHECKED_CAST", "DEPRECATION")
class AccessTokenJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AccessToken>() {
  /**
   * selectName returns an index into this list, so branches 0 to 3 in fromJson depend on this
   * order; reordering the keys means updating the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("access_token", "token_type",
      "scope", "create_at")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "access_token")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
      String::class.java, emptySet(), "token_type")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
      emptySet(), "create_at")

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("AccessToken").append(')') }

  override fun fromJson(reader: JsonReader): AccessToken? {
    var access_token: String? = null
    var token_type: String? = null
    var scope: String? = null
    var create_at: Int? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // -1 marks a key not in options; both its name and value are skipped, so extra fields in the
      // response are ignored.
      when (reader.selectName(options)) {
        0 -> {
          access_token = stringAdapter.fromJson(reader)
          // An explicit JSON null fails here with the key name, while an absent key gets past the
          // loop and fails at construction below.
          if (access_token == null) {
            throw Util.unexpectedNull("access_token", "access_token", reader)
          }
        }
        1 -> token_type = nullableStringAdapter.fromJson(reader)
        2 -> scope = nullableStringAdapter.fromJson(reader)
        3 -> create_at = nullableIntAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return AccessToken(
        access_token = access_token ?: throw Util.missingProperty("access_token", "access_token",
            reader),
        token_type = token_type,
        scope = scope,
        create_at = create_at
    )
  }

  override fun toJson(writer: JsonWriter, value_: AccessToken?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("access_token")
    stringAdapter.toJson(writer, value_.access_token)
    writer.name("token_type")
    nullableStringAdapter.toJson(writer, value_.token_type)
    writer.name("scope")
    nullableStringAdapter.toJson(writer, value_.scope)
    writer.name("create_at")
    nullableIntAdapter.toJson(writer, value_.create_at)
    writer.endObject()
  }
}
