/*
 * Converts Subscription objects to and from JSON with Moshi, reading and writing seven keys
 * through shared String, Int and Boolean adapters. fromJson records in a bitmask which keys it has
 * read. When all seven arrive, it calls the constructor directly. Otherwise it calls Kotlin's
 * synthetic defaults constructor by reflection, so missing properties take their declared
 * defaults. That constructor is looked up on first need and cached in constructorRef for later
 * calls.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Code gen from Moshi plugin
 *
 */
class SubscriptionJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Subscription>() {
  /**
   * Key order here sets the indices that selectName returns, so it must match the when branches in
   * fromJson: id is 0 and created_at is 6.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "area_id", "subscription_type", "autoRenew", "startServiceTime", "lastServiceTime",
      "created_at")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "areaId")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "autoRenew")

  @Volatile
  private var constructorRef: Constructor<Subscription>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("Subscription").append(')')
  }

  /**
   * Writes all seven keys in a fixed order, each through the adapter for its type, with no
   * defaults or omissions.
   */
  override fun toJson(writer: JsonWriter, value_: Subscription?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("area_id")
    intAdapter.toJson(writer, value_.areaId)
    writer.name("subscription_type")
    intAdapter.toJson(writer, value_.subscriptionType)
    writer.name("autoRenew")
    booleanAdapter.toJson(writer, value_.autoRenew)
    writer.name("startServiceTime")
    stringAdapter.toJson(writer, value_.startServiceTime)
    writer.name("lastServiceTime")
    stringAdapter.toJson(writer, value_.lastServiceTime)
    writer.name("created_at")
    stringAdapter.toJson(writer, value_.createdAt)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): Subscription {
    var id: String? = null
    // 0 and false are placeholders only: when a key is absent its mask bit stays set, so the
    // constructor ignores this value and uses the property's default.
    var areaId: Int? = 0
    var subscriptionType: Int? = 0
    var autoRenew: Boolean? = false
    var startServiceTime: String? = null
    var lastServiceTime: String? = null
    var createdAt: String? = null
    // All 32 bits start set, and reading key n clears bit n; for example, reading id clears bit 0
    // and reading created_at clears bit 6.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null throws here rather than falling back to a default. A repeated
          // key overwrites the earlier value, and its bit is simply cleared again.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          areaId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("areaId", "area_id",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          subscriptionType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subscriptionType",
              "subscription_type", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          autoRenew = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("autoRenew",
              "autoRenew", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          startServiceTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startServiceTime",
              "startServiceTime", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          lastServiceTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastServiceTime",
              "lastServiceTime", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          createdAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt",
              "created_at", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff80 has bits 0 to 6 clear, which means every key was read. If autoRenew is missing,
    // bit 3 stays set, mask0 is 0xffffff88, and the reflective branch runs instead.
    if (mask0 == 0xffffff80.toInt()) {
      return Subscription(
          id = id!!,
          areaId = areaId!!.toInt(),
          subscriptionType = subscriptionType!!.toInt(),
          autoRenew = autoRenew!!,
          startServiceTime = startServiceTime!!,
          lastServiceTime = lastServiceTime!!,
          createdAt = createdAt!!
      )
    } else {
      // The parameter list follows Kotlin's synthetic defaults constructor: the nine declared
      // parameters, then the Int mask, then the marker type.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          Subscription::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it
          }
      // The two nulls after createdAt fill parameters whose bits 7 and 8 are never cleared in
      // mask0, so they always take their defaults. The final null is the marker argument.
      return localConstructor.newInstance(
          id,
          areaId,
          subscriptionType,
          autoRenew,
          startServiceTime,
          lastServiceTime,
          createdAt,
          null,
          null,
          mask0,
          null
      )
    }
  }
}
