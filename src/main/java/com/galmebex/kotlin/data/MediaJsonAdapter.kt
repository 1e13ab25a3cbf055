/*
 * Converts Media objects to and from JSON with Moshi, reading and writing twenty-two keys through
 * delegate adapters built once in the constructor. fromJson records which keys it saw in a bit
 * mask, one bit per key in the order of options. When every key was present it calls the Media
 * constructor directly. Otherwise it looks up the synthetic defaults constructor by reflection,
 * caches it in constructorRef and calls it, so absent keys take Media's own defaults. toJson
 * writes every property back under the same key names. The options order, the mask bits, the when
 * branches and the constructor parameter order must all stay aligned.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import androidx.media3.exoplayer.offline.Downloader
import androidx.media3.exoplayer.source.MediaSource

public class MediaJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Media>() {
  /**
   * selectName returns the index of a key in this list, and that index is both the when branch in
   * fromJson and the mask bit it clears, so adding or reordering a name means changing all three
   * together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("channelId", "episodeId",
      "channelTitle", "url", "title", "author", "imgCover", "timeLength", "timePosition",
      "publishedTime", "isFree", "homeType", "formatType", "mediaDownloader", "isHasSubTitle",
      "isHasVideoTrackType", "isPlaying", "isPausing", "isDownload", "encryptData", "mediaSource",
      "systemTime")

  /**
   * One delegate per value type is shared by every property of that type, so channelId, episodeId
   * and formatType all go through this Int adapter.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.java,
      emptySet(), "channelId")

  /**
   * Reads every String property except encryptData, and for all of them fromJson turns a JSON null
   * into an error.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "channelTitle")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.java,
      emptySet(), "timeLength")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.java,
      emptySet(), "isFree")

  /**
   * Unlike the primitive and String properties, a JSON null read through this adapter is stored as
   * it is, and the same holds for encryptData and mediaSource.
   */
  private val mediaDownloaderAdapter: JsonAdapter<Downloader?> =
      moshi.adapter(Downloader::class.java, emptySet(), "mediaDownloader")

  private val nullableStringAdapter1: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "encryptData")

  private val nullableMediaSourceAdapter: JsonAdapter<MediaSource?> =
      moshi.adapter(MediaSource::class.java, emptySet(), "mediaSource")

  /**
   * The capacity 27 is the exact length of the resulting text GeneratedJsonAdapter(Media).
   */
  override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Media").append(')') }

  @Volatile
  private var `constructorRef`: Constructor<Media>? = null

  override fun fromJson(reader: JsonReader): Media {
    // Primitive-typed properties start at 0, 0L or false rather than null because newInstance
    // unboxes them into primitive parameters, where a null would throw; for any key that stays
    // absent, the defaults constructor replaces the placeholder with Media's default.
    var channelId: Int? = 0
    var episodeId: Int? = 0
    var channelTitle: String? = null
    var url: String? = null
    var title: String? = null
    var author: String? = null
    var imgCover: String? = null
    var timeLength: Long? = 0L
    var timePosition: Long? = 0L
    var publishedTime: String? = null
    var isFree: Boolean? = false
    var homeType: String? = null
    var formatType: Int? = 0
    var mediaDownloader: Downloader? = null
    var isHasSubTitle: Boolean? = false
    var isHasVideoTrackType: Boolean? = false
    var isPlaying: Boolean? = false
    var isPausing: Boolean? = false
    var isDownload: Boolean? = false
    var encryptData: String? = null
    var mediaSource: MediaSource? = null
    var systemTime: Long? = 0L
    // Starts with all 32 bits set, and reading key i clears bit i, so after the loop each set bit
    // among the low 22 marks a property the JSON did not contain.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null here fails with unexpectedNull instead of being stored, which is what lets
          // the direct path below cast each of these values to a non-null type.
          channelId = nullableIntAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("channelId", "channelId", reader)
          // Clearing bit 0 turns -1 (0xffffffff) into 0xfffffffe, and each later branch clears the
          // next bit up.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          episodeId = nullableIntAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("episodeId", "episodeId", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          channelTitle = nullableStringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("channelTitle", "channelTitle", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          url = nullableStringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("url", "url", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          title = nullableStringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("title", "title", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          author = nullableStringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("author", "author", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          imgCover = nullableStringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("imgCover", "imgCover", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          timeLength = nullableLongAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("timeLength", "timeLength", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          timePosition = nullableLongAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("timePosition", "timePosition", reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          publishedTime = nullableStringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("publishedTime", "publishedTime", reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          isFree = nullableBooleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("isFree", "isFree", reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          homeType = nullableStringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("homeType", "homeType", reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          formatType = nullableIntAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("formatType", "formatType", reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          // A JSON null is accepted here and still clears bit 13, so an explicit null replaces
          // whatever default Media declares for mediaDownloader.
          mediaDownloader = mediaDownloaderAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          isHasSubTitle = nullableBooleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("isHasSubTitle", "isHasSubTitle", reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          isHasVideoTrackType = nullableBooleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("isHasVideoTrackType", "isHasVideoTrackType", reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          isPlaying = nullableBooleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("isPlaying", "isPlaying", reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          isPausing = nullableBooleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("isPausing", "isPausing", reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          isDownload = nullableBooleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("isDownload", "isDownload", reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        19 -> {
          // As with mediaDownloader, a null is stored and the bit is still cleared.
          encryptData = nullableStringAdapter1.fromJson(reader)
          mask0 = mask0 and 0xfff7ffff.toInt()
        }
        20 -> {
          mediaSource = nullableMediaSourceAdapter.fromJson(reader)
          mask0 = mask0 and 0xffefffff.toInt()
        }
        21 -> {
          systemTime = nullableLongAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("systemTime", "systemTime", reader)
          // Bit 21 is the last property bit; bits 22 to 31 are never cleared.
          mask0 = mask0 and 0xffdfffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName has already consumed the unknown key, so this drops its value, including any
          // nested object or array, and leaves the reader at the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffc00000 is -1 with exactly bits 0 to 21 cleared, meaning all 22 keys were seen. For
    // example, JSON holding every key except url leaves bit 3 set, so the mask is 0xffc00008 and
    // the reflective branch runs, giving url its default.
    if (mask0 == 0xffc00000.toInt()) {
      // Every parameter with a default was read, so we can construct the instance directly
      return Media(
        channelId = channelId as Int,
        episodeId = episodeId as Int,
        channelTitle = channelTitle as String,
        url = url as String,
        title = title as String,
        author = author as String,
        imgCover = imgCover as String,
        timeLength = timeLength as Long,
        timePosition = timePosition as Long,
        publishedTime = publishedTime as String,
        isFree = isFree as Boolean,
        homeType = homeType as String,
        formatType = formatType as Int,
        mediaDownloader = mediaDownloader,
        isHasSubTitle = isHasSubTitle as Boolean,
        isHasVideoTrackType = isHasVideoTrackType as Boolean,
        isPlaying = isPlaying as Boolean,
        isPausing = isPausing as Boolean,
        isDownload = isDownload as Boolean,
        encryptData = encryptData,
        mediaSource = mediaSource,
        systemTime = systemTime as Long
      )
    } else {
      // Reflectively get the defaults constructor of Media and cache it.
      val localConstructorRef = this.constructorRef
      // Reading the volatile field once into a local means the null check and the use see the same
      // reference. Two threads that both find null each look up the constructor and store an equal
      // result.
      val constructor: Constructor<Media> = if (localConstructorRef === null) {
        // The list mirrors the Kotlin defaults constructor: the 22 parameter types in declaration
        // order, with primitives as javaPrimitiveType, then an Int mask and the
        // DefaultConstructorMarker. newInstance below passes mask0 and null in those last two
        // slots, and a mismatch here throws NoSuchMethodException.
        val newConstructor = Media::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, Long::class.javaPrimitiveType,
            Long::class.javaPrimitiveType, String::class.java, Boolean::class.javaPrimitiveType,
            String::class.java, Int::class.javaPrimitiveType, Downloader::class.java, 
            Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType, String::class.java, MediaSource::class.java,
            Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = newConstructor
        newConstructor
      } else {
        localConstructorRef
      }
      // Call the synthetic constructor with the arguments array and mask.
      return constructor.newInstance(channelId, episodeId, channelTitle, url, title, author,
          imgCover, timeLength, timePosition, publishedTime, isFree, homeType, formatType,
          mediaDownloader, isHasSubTitle, isHasVideoTrackType, isPlaying, isPausing, isDownload,
          encryptData, mediaSource, systemTime, mask0, null)
    }
  }

  /**
   * Writes one JSON object with all 22 keys in the order of options; whether keys holding null
   * values appear is left to the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: Media?) {
    if (value_ == null) {
      // A null Media cannot be written by this adapter; wrapping it with nullSafe() emits JSON
      // null instead.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("channelId")
    nullableIntAdapter.toJson(writer, value_.channelId)
    writer.name("episodeId")
    nullableIntAdapter.toJson(writer, value_.episodeId)
    writer.name("channelTitle")
    nullableStringAdapter.toJson(writer, value_.channelTitle)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("author")
    nullableStringAdapter.toJson(writer, value_.author)
    writer.name("imgCover")
    nullableStringAdapter.toJson(writer, value_.imgCover)
    writer.name("timeLength")
    nullableLongAdapter.toJson(writer, value_.timeLength)
    writer.name("timePosition")
    nullableLongAdapter.toJson(writer, value_.timePosition)
    writer.name("publishedTime")
    nullableStringAdapter.toJson(writer, value_.publishedTime)
    writer.name("isFree")
    nullableBooleanAdapter.toJson(writer, value_.isFree)
    writer.name("homeType")
    nullableStringAdapter.toJson(writer, value_.homeType)
    writer.name("formatType")
    nullableIntAdapter.toJson(writer, value_.formatType)
    writer.name("mediaDownloader")
    mediaDownloaderAdapter.toJson(writer, value_.mediaDownloader)
    writer.name("isHasSubTitle")
    nullableBooleanAdapter.toJson(writer, value_.isHasSubTitle)
    writer.name("isHasVideoTrackType")
    nullableBooleanAdapter.toJson(writer, value_.isHasVideoTrackType)
    writer.name("isPlaying")
    nullableBooleanAdapter.toJson(writer, value_.isPlaying)
    writer.name("isPausing")
    nullableBooleanAdapter.toJson(writer, value_.isPausing)
    writer.name("isDownload")
    nullableBooleanAdapter.toJson(writer, value_.isDownload)
    writer.name("encryptData")
    nullableStringAdapter1.toJson(writer, value_.encryptData)
    writer.name("mediaSource")
    nullableMediaSourceAdapter.toJson(writer, value_.mediaSource)
    writer.name("systemTime")
    nullableLongAdapter.toJson(writer, value_.systemTime)
    writer.endObject()
  }
}
