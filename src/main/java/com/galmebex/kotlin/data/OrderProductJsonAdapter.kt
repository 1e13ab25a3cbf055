/*
 * Converts between JSON objects and OrderProduct with Moshi, reading subscription_text into
 * subscriptionPeriod and writing it back under that same key. fromJson decodes id and productType
 * through one shared Int adapter and requires both, while episodePoints and subscriptionPeriod may
 * be absent. A two-bit mask records which optional keys appeared. When both appeared, the plain
 * constructor runs; otherwise Kotlin's default-argument constructor is looked up once by
 * reflection, cached in constructorRef and given the mask, so absent fields take OrderProduct's
 * declared defaults.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OrderProductJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OrderProduct>() {
    /**
     * The index order here must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "productType",
        "episodePoints", "subscription_text")

    /**
     * Also decodes and encodes productType.
     */
    private val idAdapter: JsonAdapter<Int> = moshi.adapter(kotlin.Int::class.java, emptySet(), "id")

    /**
     * The boxed Integer type lets a JSON null come through as a null episodePoints.
     */
    private val episodePointsAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "episodePoints")

    private val subscriptionPeriodAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "subscriptionPeriod")

    @Volatile
    private var constructorRef: Constructor<OrderProduct>? = null

    override fun fromJson(reader: JsonReader): OrderProduct? {
        reader.beginObject()
        var id: Int? = null
        var productType: Int? = null
        var episodePoints: Int? = null
        var subscriptionPeriod: String? = null
        // A cleared bit marks a parameter with a default value that was present in the JSON
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are dropped without raising an error.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = this.idAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    productType = this.idAdapter.fromJson(reader)
                    if (productType == null) {
                        throw Util.unexpectedNull("productType", "productType", reader)
                    }
                }
                2 -> {
                    episodePoints = this.episodePointsAdapter.fromJson(reader)
                    // Bit 2 is episodePoints; it is cleared even for a JSON null, so
                    // {"episodePoints":null} stores null instead of the default 0.
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    subscriptionPeriod = this.subscriptionPeriodAdapter.fromJson(reader)
                    // Bit 3 is subscriptionPeriod, and the same explicit-null rule applies to it.
                    mask0 = mask0 and 0x8.inv()
                }
            }
        }
        reader.endObject()
        // -0xd has every bit set except 0x4 and 0x8. Example: {"id":1,"productType":2} leaves
        // mask0 at -1, which takes the reflective branch and gives episodePoints = 0.
        if (mask0 == -0xd) {
            if (id == null) {
                throw Util.missingProperty("id", "id", reader)
            }
            if (productType == null) {
                throw Util.missingProperty("productType", "productType", reader)
            }
            return OrderProduct(id, productType, episodePoints, subscriptionPeriod)
        } else {
            var localConstructor = constructorRef
            if (localConstructor == null) {
                // Int, Int, the boxed Integer and String mirror the four properties in order; the
                // extra Int is the mask, and the marker class ends the signature.
                localConstructor = OrderProduct::class.java.getDeclaredConstructor(
                    Int::class.java, Int::class.java, Int::class.javaObjectType, String::class.java,
                    Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            if (id == null) {
                throw Util.missingProperty("id", "id", reader)
            }
            if (productType == null) {
                throw Util.missingProperty("productType", "productType", reader)
            }
            // Bits still set in mask0 select defaults, and the null fills the marker parameter.
            return localConstructor!!.newInstance(id, productType, episodePoints, subscriptionPeriod,
                mask0, null)
        }
    }

    /**
     * Writes the four keys in options order, including subscription_text, so fromJson can read the
     * output back.
     */
    override fun toJson(writer: JsonWriter, value: OrderProduct?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        this.idAdapter.toJson(writer, value.id)
        writer.name("productType")
        this.idAdapter.toJson(writer, value.productType)
        writer.name("episodePoints")
        this.episodePointsAdapter.toJson(writer, value.episodePoints)
        writer.name("subscription_text")
        this.subscriptionPeriodAdapter.toJson(writer, value.subscriptionPeriod)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"OrderProduct"})"
}
