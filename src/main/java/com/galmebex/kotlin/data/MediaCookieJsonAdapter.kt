/*
 * Converts MediaCookie to and from JSON for Moshi, mapping the three CloudFront signed-cookie
 * names to keyPairId, signature and policy. fromJson accepts the keys in any order, skips unknown
 * ones and requires all three as non-null strings, throwing otherwise; toJson writes them back
 * under the same names.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MediaCookieJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MediaCookie>() {
  /**
   * Each name's position is the index selectName returns for the matching branch in fromJson.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("CloudFront-Key-Pair-Id", "CloudFront-Signature", "CloudFront-Policy")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "keyPairId")

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("MediaCookie").append(')') }

  override fun fromJson(reader: JsonReader): MediaCookie {
    var keyPairId: String? = null
    var signature: String? = null
    var policy: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          keyPairId = stringAdapter.fromJson(reader)
          // An explicit null is rejected at once, naming both the Kotlin property and the JSON key
          // in the error.
          if (keyPairId == null) {
            throw Util.unexpectedNull("keyPairId", "CloudFront-Key-Pair-Id", reader)
          }
        }
        1 -> {
          signature = stringAdapter.fromJson(reader)
          if (signature == null) {
            throw Util.unexpectedNull("signature", "CloudFront-Signature", reader)
          }
        }
        2 -> {
          policy = stringAdapter.fromJson(reader)
          if (policy == null) {
            throw Util.unexpectedNull("policy", "CloudFront-Policy", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys and their values are consumed so parsing continues with the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any field still unset after the object ends, for example when the CloudFront-Policy key was
    // absent, raises a missing-property error rather than building a partial cookie.
    return MediaCookie(
        keyPairId = keyPairId ?: throw Util.missingProperty("keyPairId",
            "CloudFront-Key-Pair-Id", reader),
        signature = signature ?: throw Util.missingProperty("signature", "CloudFront-Signature",
            reader),
        policy = policy ?: throw Util.missingProperty("policy", "CloudFront-Policy", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: MediaCookie?) {
      // Null input is refused; a nullSafe wrapper is needed to write null.
      if (value == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }

      writer.beginObject()
      writer.name("CloudFront-Key-Pair-Id")
      stringAdapter.toJson(writer, value.keyPairId)
      writer.name("CloudFront-Signature")
      stringAdapter.toJson(writer, value.signature)
      writer.name("CloudFront-Policy")
      stringAdapter.toJson(writer, value.policy)
      writer.endObject()
  }
}
