/*
 * Reads and writes a Clients value as a JSON object with a "client" list and a "banner" list, each
 * handled by a list adapter taken from the given Moshi. fromJson skips unknown keys, rejects
 * explicit nulls and clears one bit of a mask for each known key it reads. It then picks the plain
 * constructor or a reflective one that takes the mask, looked up once and kept in
 * constructorCache.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ClientsJsonAdapter(moshi: Moshi) : JsonAdapter<Clients>() {

    /**
     * Index order fixes the when branches in fromJson: 0 is client and 1 is banner.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("client", "banner")

    private val clientAdapter: JsonAdapter<List<Client>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, Client::class.java),
            emptySet(),
            "client"
        )
    private val bannerAdapter: JsonAdapter<List<Banner>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, Banner::class.java),
            emptySet(),
            "banner"
        )

    /**
     * Volatile so a constructor found by one thread is seen by the others; if two threads race,
     * the lookup simply runs twice.
     */
    @Volatile private var constructorCache: Constructor<Clients>? = null

    override fun fromJson(reader: JsonReader): Clients {
        var clientValue: List<Client>? = null
        var banner: List<Banner>? = null
        // Each bit that stays set marks a property absent from the JSON
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    clientValue = clientAdapter.fromJson(reader) ?: throw Util.unexpectedNull("client", "client", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    banner = bannerAdapter.fromJson(reader) ?: throw Util.unexpectedNull("banner", "banner", reader)
                    mask = mask and 2.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both bits cleared gives -1 and not 1 and not 2 = -4, so every property was read and the
        // two-argument constructor is enough.
        if (mask == -4) {
            return Clients(clientValue!!, banner!!)
        }
        val localConstructor = this.constructorCache
            ?: Clients::class.java.getDeclaredConstructor(List::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorCache = it
        }
        return localConstructor.newInstance(clientValue, banner, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: Clients?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("client")
        clientAdapter.toJson(writer, value.client)
        writer.name("banner")
        bannerAdapter.toJson(writer, value.banner)
        writer.endObject()
    }

    /**
     * A capacity of 29 is exactly the length of GeneratedJsonAdapter(Clients).
     */
    override fun toString(): String = buildString(29) {
            append("GeneratedJsonAdapter(").append("Clients").append(')')
        }
}
