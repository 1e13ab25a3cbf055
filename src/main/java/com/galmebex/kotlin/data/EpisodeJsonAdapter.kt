/*
 * Converts Episode objects to and from JSON objects using Moshi. fromJson matches each key against
 * the options table and reads its value with one of the shared type adapters. It also records in a
 * bit mask which parameters that have defaults were actually present. At the end of the object it
 * either calls the Episode constructor directly or uses a cached reflective constructor that takes
 * the mask, so Kotlin fills in the missing defaults. toJson writes the same 22 keys back in the
 * same order and under the same JSON names.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import androidx.media3.datasource.cache.Cache
import java.lang.reflect.Constructor

internal class EpisodeJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Episode>() {
  /**
   * The position of each name here is the case number that selectName returns in fromJson.
   * Reordering or inserting a name shifts every case below, so the when branches must be changed
   * to match. The keys updated_at and has_episode_script are the JSON spellings of updateAt and
   * hasEpisodeScript.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "timeLength", "isFree",
      "size", "format", "publishedTime", "updated_at", "has_episode_script", "episodeOrder", "timePosition", "url",
      "isListened", "isDownloading", "isDownload", "isOwnAudio", "isOwnProperty", "systemTime", "isChapter",
      "chapterIndex", "isExpanded", "homeType")

  /**
   * This one Int adapter serves id, format and chapterIndex. The trailing name argument does not
   * limit which keys the adapter reads.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "title")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "timeLength")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isFree")

  /**
   * This adapter is looked up with the boxed Double type so that a JSON null can be read into size
   * and written from it.
   */
  private val doubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(),
      "size")

  /**
   * This is a nullable String adapter, and url uses it too. A null it returns is stored as is,
   * while a null from stringAdapter makes fromJson throw.
   */
  private val episodeOrderAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "episodeOrder")

  @Volatile
  private var constructorRef: Constructor<Episode>? = null

  /**
   * Throws when a required key (title, timeLength, isFree, publishedTime, updated_at, chapterIndex
   * or homeType) is absent, or when any key other than size, episodeOrder or url holds JSON null.
   */
  public override fun fromJson(reader: JsonReader): Episode {
    // Keys that have a default start from a preset value. In the defaults-constructor path, mask0
    // decides whether this value or Episode's own default is used.
    var id: Int? = 0
    // Required keys start as null so that their absence can be detected after the loop and
    // reported through missingProperty.
    var title: String? = null
    var timeLength: Long? = null
    var isFree: Boolean? = null
    var size: Double? = null
    var format: Int? = 0
    var publishedTime: String? = null
    var updateAt: String? = null
    var hasEpisodeScript: Boolean? = false
    var episodeOrder: String? = null
    var timePosition: Long? = 0L
    var url: String? = null
    var isListened: Boolean? = false
    var isDownloading: Boolean? = false
    var isDownload: Boolean? = false
    var isOwnAudio: Boolean? = false
    var isOwnProperty: Boolean? = false
    var systemTime: Long? = 0L
    var isChapter: Boolean? = false
    var chapterIndex: Int? = null
    var isExpanded: Boolean? = false
    var homeType: String? = null
    // A set bit means the parameter at that position falls back to its default value.
    var mask0 = -1
    // Each read of a defaulted key clears the mask bit at that parameter's position. For example,
    // format is parameter 5, so reading it clears 0x20. Bits 22 and up are never cleared, so the
    // trailing Episode parameters always take their defaults in the reflective call.
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for a key that is not listed there.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The name and its value must both be skipped so the reader is left at the next key. A
          // nested object or array value is skipped whole.
          reader.skipValue()
        }
        0 -> {
          // A JSON null here throws instead of falling back to the default. Only an absent key
          // gets the default.
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
        2 -> timeLength = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timeLength", "timeLength", reader)
        3 -> isFree = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isFree", "isFree", reader)
        // size accepts JSON null and leaves mask0 unchanged.
        4 -> size = doubleAdapter.fromJson(reader)
        5 -> {
          format = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("format", "format", reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> publishedTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("publishedTime",
            "publishedTime", reader)
        7 -> updateAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updateAt", "updated_at",
            reader)
        8 -> {
          hasEpisodeScript = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasEpisodeScript",
              "has_episode_script", reader)
          mask0 = mask0 and 0x100.inv()
        }
        // episodeOrder, and url in case 11, accept JSON null and leave mask0 unchanged, like size.
        9 -> episodeOrder = episodeOrderAdapter.fromJson(reader)
        10 -> {
          timePosition = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timePosition",
              "timePosition", reader)
          mask0 = mask0 and 0x400.inv()
        }
        11 -> url = episodeOrderAdapter.fromJson(reader)
        12 -> {
          isListened = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isListened",
              "isListened", reader)
          mask0 = mask0 and 0x1000.inv()
        }
        13 -> {
          isDownloading = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isDownloading",
              "isDownloading", reader)
          mask0 = mask0 and 0x2000.inv()
        }
        14 -> {
          isDownload = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isDownload",
              "isDownload", reader)
          mask0 = mask0 and 0x4000.inv()
        }
        15 -> {
          isOwnAudio = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isOwnAudio",
              "isOwnAudio", reader)
          mask0 = mask0 and 0x8000.inv()
        }
        16 -> {
          isOwnProperty = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isOwnProperty",
              "isOwnProperty", reader)
          mask0 = mask0 and 0x10000.inv()
        }
        17 -> {
          systemTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("systemTime",
              "systemTime", reader)
          mask0 = mask0 and 0x20000.inv()
        }
        18 -> {
          isChapter = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isChapter",
              "isChapter", reader)
          mask0 = mask0 and 0x40000.inv()
        }
        // chapterIndex is required, and its position, 19, has no bit cleared in mask0.
        19 -> chapterIndex = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chapterIndex",
            "chapterIndex", reader)
        20 -> {
          isExpanded = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isExpanded",
              "isExpanded", reader)
          mask0 = mask0 and 0x100000.inv()
        }
        21 -> homeType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("homeType", "homeType",
            reader)
        else -> {
        }
      }
    }
    reader.endObject()
    // -1570082 is the inverse of 0x17F521, which covers the twelve bits cleared by defaulted keys
    // at positions 0, 5, 8, 10, 12 to 18 and 20. Equality therefore means every defaulted key was
    // read. If any of them is missing, its bit stays set and the else branch runs.
    if (mask0 == -1570082) {
      // Every property with a default was read, so the primary constructor can be called directly.
      return Episode(
          id = id as Int,
          title = title ?: throw Util.missingProperty("title", "title", reader),
          timeLength = timeLength ?: throw Util.missingProperty("timeLength", "timeLength", reader),
          isFree = isFree ?: throw Util.missingProperty("isFree", "isFree", reader),
          size = size,
          format = format as Int,
          publishedTime = publishedTime ?: throw Util.missingProperty("publishedTime", "publishedTime",
              reader),
          updateAt = updateAt ?: throw Util.missingProperty("updateAt", "updated_at", reader),
          hasEpisodeScript = hasEpisodeScript as Boolean,
          episodeOrder = episodeOrder,
          timePosition = timePosition as Long,
          url = url,
          isListened = isListened as Boolean,
          isDownloading = isDownloading as Boolean,
          isDownload = isDownload as Boolean,
          isOwnAudio = isOwnAudio as Boolean,
          isOwnProperty = isOwnProperty as Boolean,
          systemTime = systemTime as Long,
          isChapter = isChapter as Boolean,
          chapterIndex = chapterIndex ?: throw Util.missingProperty("chapterIndex", "chapterIndex", reader),
          isExpanded = isExpanded as Boolean,
          homeType = homeType ?: throw Util.missingProperty("homeType", "homeType", reader)
      )
    } else {
      // Some defaults are needed, so go through the synthetic defaults constructor.
      val localConstructor: Constructor<Episode> = this.constructorRef ?: Episode::class.java.getDeclaredConstructor(
          Int::class.javaPrimitiveType, String::class.java, Long::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Double::class.javaObjectType, Int::class.javaPrimitiveType,
          String::class.java, String::class.java, Boolean::class.javaPrimitiveType, String::class.java,
          Long::class.javaPrimitiveType, String::class.java, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Long::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, List::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, Cache::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The arguments must follow the types given to getDeclaredConstructor in order, or
      // newInstance fails at runtime. The null and 0 values after homeType fill the eight trailing
      // parameters, whose mask bits are still set, so Episode's defaults replace them. mask0
      // follows those values, and the final null fills the constructor-marker parameter.
      return localConstructor.newInstance(
          id,
          title ?: throw Util.missingProperty("title", "title", reader),
          timeLength ?: throw Util.missingProperty("timeLength", "timeLength", reader),
          isFree ?: throw Util.missingProperty("isFree", "isFree", reader),
          size,
          format,
          publishedTime ?: throw Util.missingProperty("publishedTime", "publishedTime", reader),
          updateAt ?: throw Util.missingProperty("updateAt", "updated_at", reader),
          hasEpisodeScript,
          episodeOrder,
          timePosition,
          url,
          isListened,
          isDownloading,
          isDownload,
          isOwnAudio,
          isOwnProperty,
          systemTime,
          isChapter,
          chapterIndex ?: throw Util.missingProperty("chapterIndex", "chapterIndex", reader),
          isExpanded,
          homeType ?: throw Util.missingProperty("homeType", "homeType", reader),
          null,
          0,
          null,
          null,
          null,
          null,
          null,
          null,
          mask0,
          null
      )
    }
  }

  /**
   * Writes every key in options order, with the same snake-case names. Output that fromJson reads
   * back therefore clears every default bit and takes the direct constructor path.
   */
  public override fun toJson(writer: JsonWriter, value_: Episode?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("timeLength")
    longAdapter.toJson(writer, value_.timeLength)
    writer.name("isFree")
    booleanAdapter.toJson(writer, value_.isFree)
    writer.name("size")
    // size, and later episodeOrder and url, may be null and go through adapters that accept null.
    doubleAdapter.toJson(writer, value_.size)
    writer.name("format")
    intAdapter.toJson(writer, value_.format)
    writer.name("publishedTime")
    stringAdapter.toJson(writer, value_.publishedTime)
    // This key differs from the property name and must equal entry 7 of options for fromJson to
    // read it back.
    writer.name("updated_at")
    stringAdapter.toJson(writer, value_.updateAt)
    writer.name("has_episode_script")
    booleanAdapter.toJson(writer, value_.hasEpisodeScript)
    writer.name("episodeOrder")
    episodeOrderAdapter.toJson(writer, value_.episodeOrder)
    writer.name("timePosition")
    longAdapter.toJson(writer, value_.timePosition)
    writer.name("url")
    episodeOrderAdapter.toJson(writer, value_.url)
    writer.name("isListened")
    booleanAdapter.toJson(writer, value_.isListened)
    writer.name("isDownloading")
    booleanAdapter.toJson(writer, value_.isDownloading)
    writer.name("isDownload")
    booleanAdapter.toJson(writer, value_.isDownload)
    writer.name("isOwnAudio")
    booleanAdapter.toJson(writer, value_.isOwnAudio)
    writer.name("isOwnProperty")
    booleanAdapter.toJson(writer, value_.isOwnProperty)
    writer.name("systemTime")
    longAdapter.toJson(writer, value_.systemTime)
    writer.name("isChapter")
    booleanAdapter.toJson(writer, value_.isChapter)
    writer.name("chapterIndex")
    intAdapter.toJson(writer, value_.chapterIndex)
    writer.name("isExpanded")
    booleanAdapter.toJson(writer, value_.isExpanded)
    writer.name("homeType")
    stringAdapter.toJson(writer, value_.homeType)
    writer.endObject()
  }

  public override fun toString(): String {
    // 29 is the exact length of the resulting text, GeneratedJsonAdapter(Episode), so the builder
    // does not need to grow.
    return buildString(29) {
      append("GeneratedJsonAdapter(").append("Episode").append(')') }
  }
}
