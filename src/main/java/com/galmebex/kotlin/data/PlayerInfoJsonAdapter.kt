/*
 * Converts PlayerInfo to and from JSON with Moshi, handing each field to a per-type adapter taken
 * from the Moshi instance at construction. fromJson matches keys against a fixed options table and
 * records each key it sees by clearing one bit of a mask. If all nine keys appeared, it calls the
 * primary constructor directly. Otherwise it uses a constructor found by reflection that fills the
 * missing parameters from their Kotlin defaults; that constructor is looked up lazily and cached
 * in a volatile field shared by all calls. toJson writes the same nine keys in a fixed order.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PlayerInfoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PlayerInfo>() {
  /**
   * The position of each name is what selectName returns and what the when branches in fromJson
   * switch on, so reordering this list means renumbering those branches; the keys own and trial
   * feed isOwn and isTrial.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "subtitle",
      "imgCover", "own", "publishedTime", "trial", "author", "episodes")

  /**
   * The last argument only names the field in Moshi's error messages.
   */
  private val idAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
      emptySet(), "id")

  /**
   * Shared by title, subtitle, imgCover and publishedTime, even though it was requested with the
   * name title.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "title")

  /**
   * Shared by isOwn and isTrial.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType,
      emptySet(), "isOwn")

  private val authorAdapter: JsonAdapter<Author> = moshi.adapter<Author>(Author::class.java,
      emptySet(), "author")

  /**
   * The parameterized List<Episode> type makes each element decode through the Episode adapter.
   */
  private val episodesAdapter: JsonAdapter<List<Episode>> =
      moshi.adapter<List<Episode>>(Types.newParameterizedType(List::class.java, Episode::class.java),
      emptySet(), "episodes")

  /**
   * Set by the first fromJson call that needs defaults. It is volatile so other threads see the
   * stored value; a race only means the reflection lookup runs more than once.
   */
  @Volatile
  private var cachedConstructor: Constructor<PlayerInfo>? = null

  override fun fromJson(reader: JsonReader): PlayerInfo? {
    // The initial values of id, isOwn and isTrial are never used for a missing key: its mask bit
    // stays set and the constructor substitutes the declared default.
    var id: Int? = 0
    var title: String? = null
    var subtitle: String? = null
    var imgCover: String? = null
    var isOwn: Boolean? = false
    var publishedTime: String? = null
    var isTrial: Boolean? = false
    var author: Author? = null
    var episodes: List<Episode>? = null
    // Starts with all 32 bits set; bit n is cleared once the key at options index n is read, so a
    // set bit means "use the default". A duplicate key overwrites the earlier value and leaves the
    // bit cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for any key not in options.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null is rejected even though the field has a default; only an absent
          // key falls back to the default.
          id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          subtitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subtitle",
              "subtitle", reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          imgCover = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imgCover",
              "imgCover", reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          isOwn = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isOwn", "own",
              reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          publishedTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("publishedTime",
              "publishedTime", reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
          isTrial = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isTrial", "trial",
              reader)
          mask0 = mask0 and 0x00000040.inv()
        }
        7 -> {
          author = authorAdapter.fromJson(reader) ?: throw Util.unexpectedNull("author", "author",
              reader)
          mask0 = mask0 and 0x00000080.inv()
        }
        8 -> {
          episodes = episodesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("episodes",
              "episodes", reader)
          mask0 = mask0 and 0x00000100.inv()
        }
      }
    }
    reader.endObject()
    // 0xfffffe00 is the mask with exactly the low nine bits cleared, meaning every key from id to
    // episodes was present. For example, a body with only id and title leaves 0xfffffffc and takes
    // the else branch.
    if (mask0 == 0xfffffe00.toInt()) {
      // All parameters with reflection defaults are non-nullable, we can call the
      // constructor directly
      @Suppress("UNCHECKED_CAST")
      return PlayerInfo(
          id = id as Int,
          title = title as String,
          subtitle = subtitle as String,
          imgCover = imgCover as String,
          isOwn = isOwn as Boolean,
          publishedTime = publishedTime as String,
          isTrial = isTrial as Boolean,
          author = author as Author,
          episodes = episodes as List<Episode>
      )
    } else {
      // We use the "defaults" constructor as a way to create instances using Kotlin default
      // parameter values where available.
      // We use a local variable to reduce synchronization overhead.
      val constructor = this.cachedConstructor
          ?: PlayerInfo::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
              String::class.java, String::class.java, String::class.java,
              Boolean::class.javaPrimitiveType, String::class.java, Boolean::class.javaPrimitiveType,
              Author::class.java, List::class.java, Int::class.javaPrimitiveType,
              Int::class.javaPrimitiveType, String::class.java, Boolean::class.javaPrimitiveType,
              Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.cachedConstructor = it }
      // Argument order must match the getDeclaredConstructor signature: the nine decoded values,
      // then placeholders for five more PlayerInfo parameters that this adapter never reads, then
      // the mask, then a null marker. Bits 9 to 13 of the mask are always still set, so those five
      // always take their defaults.
      return constructor.newInstance(
          id,                                      // id: kotlin.Int
          title,                                   // title: kotlin.String
          subtitle,                                // subtitle: kotlin.String
          imgCover,                                // imgCover: kotlin.String
          isOwn,                                   // isOwn: kotlin.Boolean
          publishedTime,                           // publishedTime: kotlin.String
          isTrial,                                 // isTrial: kotlin.Boolean
          author,                                  // author: com.galmebex.kotlin.data.Author
          episodes,                                // episodes: kotlin.collections.List<com.galmebex.kotlin.data.Episode>
          0,
          0,
          null,
          false,
          false,
          mask0,                                   // mask0
          null                                     // constructorMarker: kotlin.jvm.internal.DefaultConstructorMarker
      )
    }
  }

  /**
   * A null value is refused rather than written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: PlayerInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Always writes all nine keys. None of the five extra constructor parameters is written, and
    // fromJson always lets them default.
    writer.beginObject()
    writer.name("id")
    idAdapter.toJson(writer, value_.id)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("subtitle")
    stringAdapter.toJson(writer, value_.subtitle)
    writer.name("imgCover")
    stringAdapter.toJson(writer, value_.imgCover)
    writer.name("own")
    booleanAdapter.toJson(writer, value_.isOwn)
    writer.name("publishedTime")
    stringAdapter.toJson(writer, value_.publishedTime)
    writer.name("trial")
    booleanAdapter.toJson(writer, value_.isTrial)
    writer.name("author")
    authorAdapter.toJson(writer, value_.author)
    writer.name("episodes")
    episodesAdapter.toJson(writer, value_.episodes)
    writer.endObject()
  }

  /**
   * The capacity of 32 is exactly the length of the result, GeneratedJsonAdapter(PlayerInfo).
   */
  override fun toString(): String = buildString(32) {
    append("GeneratedJsonAdapter(").append("PlayerInfo").append(')')
  }
}
