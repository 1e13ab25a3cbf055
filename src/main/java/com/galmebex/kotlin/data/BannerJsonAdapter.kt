/*
 * Converts Banner objects to and from JSON with Moshi, using ten keys. fromJson requires non-null
 * strings for type, imgBanner, actionType and action, accepts null for the other five strings, and
 * skips unknown keys. A mask records which keys were read. If all ten were read, the primary
 * constructor is called directly; if not, the constructor that takes the mask is cached and called
 * reflectively, so the missing properties get Banner's declared defaults. toJson writes every
 * property under its key.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BannerJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Banner>() {
    /**
     * selectName returns a key's index in this list, so the when branches and mask bits in
     * fromJson depend on this order; txtHTML is the wire name of txtHtml.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "imgBanner",
        "actionType", "action", "url", "txtMessage", "title", "txtCode", "txtHTML")

    private val idAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    /**
     * Also used for imgBanner, actionType and action; these four must not be JSON null.
     */
    private val typeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "type")

    /**
     * Also used for txtMessage, title, txtCode and txtHtml, and none of these reads is
     * null-checked.
     */
    private val urlAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "url")

    @Volatile
    private var constructorRef: Constructor<Banner>? = null

    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Banner").append(')')
    }

    override fun fromJson(reader: JsonReader): Banner {
        // Starts at 0 so that a plain int can be passed reflectively when id is absent; its mask
        // bit stays set, so the value is ignored.
        var id: Int? = 0
        var type: String? = null
        var imgBanner: String? = null
        var actionType: String? = null
        var action: String? = null
        var url: String? = null
        var txtMessage: String? = null
        var title: String? = null
        var txtCode: String? = null
        var txtHtml: String? = null
        // Reading key index n clears bit n, from id at bit 0 to txtHTML at bit 9.
        var mask1 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = idAdapter.fromJson(reader)
                    if (id == null) throw Util.unexpectedNull("id", "id", reader)
                    mask1 = mask1 and 0x1.inv()
                }
                1 -> {
                    type = typeAdapter.fromJson(reader)
                    // A present "type": null throws here, while omitting type entirely gives the
                    // default "" through the mask path.
                    if (type == null) throw Util.unexpectedNull("type", "type", reader)
                    mask1 = mask1 and 0x2.inv()
                }
                2 -> {
                    imgBanner = typeAdapter.fromJson(reader)
                    if (imgBanner == null) throw Util.unexpectedNull("imgBanner", "imgBanner", reader)
                    mask1 = mask1 and 0x4.inv()
                }
                3 -> {
                    actionType = typeAdapter.fromJson(reader)
                    if (actionType == null) throw Util.unexpectedNull("actionType", "actionType", reader)
                    mask1 = mask1 and 0x8.inv()
                }
                4 -> {
                    action = typeAdapter.fromJson(reader)
                    if (action == null) throw Util.unexpectedNull("action", "action", reader)
                    mask1 = mask1 and 0x10.inv()
                }
                5 -> {
                    url = urlAdapter.fromJson(reader)
                    mask1 = mask1 and 0x20.inv()
                }
                6 -> {
                    txtMessage = urlAdapter.fromJson(reader)
                    mask1 = mask1 and 0x40.inv()
                }
                7 -> {
                    title = urlAdapter.fromJson(reader)
                    mask1 = mask1 and 0x80.inv()
                }
                8 -> {
                    txtCode = urlAdapter.fromJson(reader)
                    mask1 = mask1 and 0x100.inv()
                }
                9 -> {
                    txtHtml = urlAdapter.fromJson(reader)
                    mask1 = mask1 and 0x200.inv()
                }

                -1 -> {
                    // Skipping both the name and its value lets unknown keys pass without failing
                    // the parse.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // 0xfffffc00 is -1 with the low ten bits cleared, meaning every key was read. JSON with
        // only id and type gives 0xfffffffc, which sends the call to the reflective constructor.
        if (mask1 == 0xfffffc00.toInt()) {
            return Banner(
                id = id!!,
                type = type!!,
                imgBanner = imgBanner!!,
                actionType = actionType!!,
                action = action!!,
                url = url,
                txtMessage = txtMessage,
                title = title,
                txtCode = txtCode,
                txtHtml = txtHtml
            )
        } else {
            // The ten property types in declaration order, then the int mask, then Moshi's marker
            // class; they must match Banner's primary constructor, or the lookup throws
            // NoSuchMethodException.
            val constructor = constructorRef ?: Banner::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also {
                constructorRef = it
            }

            // Absent properties are passed as null, or 0 for id; their set mask bits make the
            // constructor use the defaults instead.
            return constructor.newInstance(id, type, imgBanner, actionType, action, url, txtMessage, title, txtCode, txtHtml, mask1, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: Banner?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Nullable properties go through urlAdapter, so whether null values appear in the output
        // depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value_.id)
        writer.name("type")
        typeAdapter.toJson(writer, value_.type)
        writer.name("imgBanner")
        typeAdapter.toJson(writer, value_.imgBanner)
        writer.name("actionType")
        typeAdapter.toJson(writer, value_.actionType)
        writer.name("action")
        typeAdapter.toJson(writer, value_.action)
        writer.name("url")
        urlAdapter.toJson(writer, value_.url)
        writer.name("txtMessage")
        urlAdapter.toJson(writer, value_.txtMessage)
        writer.name("title")
        urlAdapter.toJson(writer, value_.title)
        writer.name("txtCode")
        urlAdapter.toJson(writer, value_.txtCode)
        writer.name("txtHTML")
        urlAdapter.toJson(writer, value_.txtHtml)
        writer.endObject()
    }
}
