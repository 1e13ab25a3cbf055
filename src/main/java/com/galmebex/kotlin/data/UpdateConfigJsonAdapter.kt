/*
 * Converts UpdateConfig objects to and from JSON with Moshi, using one String adapter and one Int
 * adapter for its nine keys. toJson writes every property. fromJson collects values into nullable
 * locals while it scans the object, and builds the UpdateConfig only afterwards. So all nine keys
 * are required, and a missing one throws once the object has been closed.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Code gen from Moshi plugin
 *
 */
class UpdateConfigJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UpdateConfig>() {
  /**
   * Index order here must match the when branches in fromJson: status is 0 and body is 8. Three of
   * these keys differ from their property names.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("status",
      "versionName", "versionCode", "support_SDK_level", "day", "selector_type", "Android_url",
      "title", "body")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "status")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "versionCode")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("UpdateConfig").append(')')
  }

  /**
   * Writes all nine keys in a fixed order; a null value throws instead of producing JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: UpdateConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    stringAdapter.toJson(writer, value_.status)
    writer.name("versionName")
    stringAdapter.toJson(writer, value_.versionName)
    writer.name("versionCode")
    intAdapter.toJson(writer, value_.versionCode)
    writer.name("support_SDK_level")
    intAdapter.toJson(writer, value_.supportSDKLevel)
    writer.name("day")
    intAdapter.toJson(writer, value_.day)
    writer.name("selector_type")
    intAdapter.toJson(writer, value_.selectorType)
    writer.name("Android_url")
    stringAdapter.toJson(writer, value_.androidUrl)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("body")
    stringAdapter.toJson(writer, value_.body)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): UpdateConfig {
    // Null here marks a key not yet read. Since this class has no default values, no bitmask is
    // kept.
    var status: String? = null
    var versionName: String? = null
    var versionCode: Int? = null
    var supportSDKLevel: Int? = null
    var day: Int? = null
    var selectorType: Int? = null
    var androidUrl: String? = null
    var title: String? = null
    var body: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws unexpectedNull at once; a repeated key keeps the last
        // value.
        0 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
            reader)
        1 -> versionName = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("versionName", "versionName", reader)
        2 -> versionCode = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("versionCode", "versionCode", reader)
        3 -> supportSDKLevel = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("supportSDKLevel", "support_SDK_level", reader)
        4 -> day = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("day", "day", reader)
        5 -> selectorType = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("selectorType", "selector_type", reader)
        6 -> androidUrl = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("androidUrl", "Android_url", reader)
        7 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        8 -> body = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body", "body",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are skipped, both name and value, so extra fields do not make parsing
          // fail.
          reader.skipValue()
        }
      }
    }
    // endObject runs before the checks, so a missing key is reported only after the whole object
    // has been consumed.
    reader.endObject()
    // Any local that is still null means its key never appeared. For example, JSON lacking
    // Android_url throws missingProperty naming androidUrl and Android_url.
    return UpdateConfig(
        status = status ?: throw Util.missingProperty("status", "status", reader),
        versionName = versionName ?: throw Util.missingProperty("versionName", "versionName", reader),
        versionCode = versionCode ?: throw Util.missingProperty("versionCode", "versionCode",
            reader),
        supportSDKLevel = supportSDKLevel ?: throw Util.missingProperty("supportSDKLevel",
            "support_SDK_level", reader),
        day = day ?: throw Util.missingProperty("day", "day", reader),
        selectorType = selectorType ?: throw Util.missingProperty("selectorType", "selector_type",
            reader),
        androidUrl = androidUrl ?: throw Util.missingProperty("androidUrl", "Android_url", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        body = body ?: throw Util.missingProperty("body", "body", reader)
    )
  }
}
