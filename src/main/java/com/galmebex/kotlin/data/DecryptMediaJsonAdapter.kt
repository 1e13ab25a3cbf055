/*
 * Converts DecryptMedia to and from a JSON object with the keys id, url and cookie, each passed to
 * an adapter from the given Moshi. fromJson accepts the keys in any order and skips unknown ones.
 * It throws when a value is null or a key never appears, so every field must be present and
 * non-null. toJson writes the three keys in a fixed order and refuses a null value.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DecryptMediaJsonAdapter(moshi: Moshi) : JsonAdapter<DecryptMedia>() {

    private val options: JsonReader.Options = JsonReader.Options.of("id", "url", "cookie")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "url")
    private val mediaCookieAdapter: JsonAdapter<MediaCookie> = moshi.adapter(MediaCookie::class.java, emptySet(), "cookie")

    override fun fromJson(reader: JsonReader): DecryptMedia {
        // Nullable locals record which keys were seen; a value that is still null after the loop
        // means its key was absent, and the missingProperty checks report that.
        var id: Int? = null
        var url: String? = null
        var cookie: MediaCookie? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
                2 -> cookie = mediaCookieAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cookie", "cookie", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DecryptMedia(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            url = url ?: throw Util.missingProperty("url", "url", reader),
            cookie = cookie ?: throw Util.missingProperty("cookie", "cookie", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: DecryptMedia?) {
        // Only non-null values are accepted; callers who want null output must wrap this adapter
        // with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.name("cookie")
        mediaCookieAdapter.toJson(writer, value.cookie)
        writer.endObject()
    }

    /**
     * 34 is the exact length of GeneratedJsonAdapter(DecryptMedia).
     */
    override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("DecryptMedia").append(')')
        }
}
