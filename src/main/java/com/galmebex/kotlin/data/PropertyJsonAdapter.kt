/*
 * Converts Property to and from a JSON object with the keys channels, episodes, subscriptions and
 * rentals. Each value is a list decoded by a Moshi adapter built for a List of that element type.
 * fromJson records in a bit mask which keys appeared. If any key is missing, it builds the object
 * through the cached synthetic defaults constructor, so the missing lists take Property's
 * defaults.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PropertyJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Property>() {
  private val options: JsonReader.Options = JsonReader.Options.of(
      "channels",
      "episodes",
      "subscriptions",
      "rentals"
  )

  /**
   * Built from a parameterized List<Channel> type, so each element is decoded with Moshi's Channel
   * adapter; the three fields below follow the same pattern.
   */
  private val nullableListOfChannelAdapter: JsonAdapter<List<Channel>?> =
    moshi.adapter(Types.newParameterizedType(List::class.java, Channel::class.java), emptySet(), "channels")

  private val nullableListOfEpisodeAdapter: JsonAdapter<List<Episode>?> =
    moshi.adapter(Types.newParameterizedType(List::class.java, Episode::class.java), emptySet(), "episodes")

  private val nullableListOfSubscriptionAdapter: JsonAdapter<List<Subscription>?> =
    moshi.adapter(Types.newParameterizedType(List::class.java, Subscription::class.java),
        emptySet(), "subscriptions")

  private val nullableListOfRentalAdapter: JsonAdapter<List<Rental>?> =
    moshi.adapter(Types.newParameterizedType(List::class.java, Rental::class.java),
        emptySet(), "rentals")

  @Volatile
  private var constructorRef: Constructor<Property>? = null

  override fun fromJson(reader: JsonReader): Property {
    // Bits 0 to 3 stand for the four keys. Seeing all of them clears the low four bits of -1,
    // which gives -16.
    var result = -1
    var channels: List<Channel>? = null
    var episodes: List<Episode>? = null
    var subscriptions: List<Subscription>? = null
    var rentals: List<Rental>? = null

    with(reader) {
      beginObject()
      while (hasNext()) {
        when (selectName(options)) {
          0 -> {
            channels = nullableListOfChannelAdapter.fromJson(this)
            result = result and 1.inv()
          }
          1 -> {
            episodes = nullableListOfEpisodeAdapter.fromJson(this)
            result = result and 2.inv()
          }
          2 -> {
            subscriptions = nullableListOfSubscriptionAdapter.fromJson(this)
            result = result and 4.inv()
          }
          3 -> {
            rentals = nullableListOfRentalAdapter.fromJson(this)
            result = result and 8.inv()
          }
          -1 -> {
            // Unknown name, skip it.
            skipName()
            skipValue()
          }
        }
      }
      endObject()
    }

    // An absent key and a null key differ here. A missing key leaves its bit set, so the defaults
    // constructor substitutes emptyList(); an explicit JSON null clears the bit, so the property
    // stays null. Example: if only channels is present the mask is -2, so episodes, subscriptions
    // and rentals become empty lists.
    return if (result == -16) {
      // All parameters with defaults are set, invoke the constructor directly
      Property(
        channels = channels,
        episodes = episodes,
        subscriptions = subscriptions,
        rentals = rentals
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val constructor = this.constructorRef ?: Property::class.java.getDeclaredConstructor(
          List::class.java,
          List::class.java,
          List::class.java,
          List::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
      ).also { this.constructorRef = it }

      // The mask comes right after the four lists and null fills the marker slot, matching the
      // parameter types looked up above.
      val instance = constructor.newInstance(
          channels,
          episodes,
          subscriptions,
          rentals,
          result,
          null
      )
      instance
    }
  }

  override fun toJson(writer: JsonWriter, value_: Property?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    // Null lists are passed to the list adapters as null, so whether those pairs appear in the
    // output depends on the writer's serializeNulls setting.
    with(writer) {
      beginObject()
      name("channels")
      nullableListOfChannelAdapter.toJson(this, value_.channels)
      name("episodes")
      nullableListOfEpisodeAdapter.toJson(this, value_.episodes)
      name("subscriptions")
      nullableListOfSubscriptionAdapter.toJson(this, value_.subscriptions)
      name("rentals")
      nullableListOfRentalAdapter.toJson(this, value_.rentals)
      endObject()
    }
  }

  /**
   * 30 equals the length of GeneratedJsonAdapter(Property).
   */
  override fun toString(): String = buildString(30) {
    append("GeneratedJsonAdapter(").append("Property").append(')')
  }
}
