/*
 * Reads and writes Areas, mapping the JSON keys area, about, information and purchase to its four
 * properties. One PromoBanner adapter serves all three banner keys. fromJson tracks present keys
 * in a bitmask. When any key is missing, it builds Areas through the reflectively found
 * default-argument constructor, so absent properties take the defaults declared in Areas: an empty
 * list or null.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class AreasJsonAdapter(moshi: Moshi) : JsonAdapter<Areas>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
            "area",
            "about",
            "information",
            "purchase"
    )

    private val areaAdapter = moshi.adapter<List<Area>>(
            Types.newParameterizedType(List::class.java, Area::class.java), emptySet(),
            "area"
    )

    /**
     * Also used for the information and purchase banners, in both directions.
     */
    private val aboutPromoBannerAdapter = moshi.adapter<PromoBanner>(PromoBanner::class.java, emptySet(),
            "aboutPromoBanner")

    /**
     * Looked up on first need and reused afterwards. Volatile publishes the stored reference to
     * other threads.
     */
    @Volatile
    private var constructorRef: Constructor<Areas>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Areas)"

    override fun fromJson(reader: JsonReader): Areas {
        var area: List<Area>? = null
        var aboutPromoBanner: PromoBanner? = null
        var informationPromoBanner: PromoBanner? = null
        var purchasePromoBanner: PromoBanner? = null
        reader.beginObject()
        // Each key clears bit 0 to 3 according to its index, so a still-set bit marks a property
        // Areas must default.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // area must not be null when present, but it may be absent, which yields an
                    // empty list.
                    area = areaAdapter.fromJson(reader) ?: throw Util.unexpectedNull("area",
                            "area", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    aboutPromoBanner = aboutPromoBannerAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    informationPromoBanner = aboutPromoBannerAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    purchasePromoBanner = aboutPromoBannerAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All four keys present leaves exactly 0xfffffff0. Example: JSON with only area gives
        // 0xfffffffe, so the default path runs and the three banners become null.
        return if (mask0 == 0xfffffff0.toInt()) {
            Areas(area as List<Area>, aboutPromoBanner, informationPromoBanner, purchasePromoBanner)
        } else {
            // The signature is the four properties, then the Int mask and the
            // DefaultConstructorMarker that Kotlin adds to constructors with default arguments.
            // null is passed for the marker.
            val localConstructor = this.constructorRef ?: Areas::class.java.getDeclaredConstructor(
                    List::class.java, PromoBanner::class.java, PromoBanner::class.java, PromoBanner::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            localConstructor.newInstance(
                    area, aboutPromoBanner, informationPromoBanner, purchasePromoBanner, mask0, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: Areas?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("area")
        areaAdapter.toJson(writer, value.area)
        writer.name("about")
        aboutPromoBannerAdapter.toJson(writer, value.aboutPromoBanner)
        writer.name("information")
        aboutPromoBannerAdapter.toJson(writer, value.informationPromoBanner)
        writer.name("purchase")
        aboutPromoBannerAdapter.toJson(writer, value.purchasePromoBanner)
        writer.endObject()
    }

}
