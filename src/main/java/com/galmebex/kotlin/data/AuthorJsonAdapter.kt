/*
 * Converts Author objects to and from JSON with Moshi, using the keys id, title, imgAvatar,
 * description and descriptionHtml. fromJson records in a bit mask which keys it read. When all
 * five are present it calls the Author constructor directly; otherwise it looks up the constructor
 * that takes the mask, caches it and calls it reflectively. toJson writes the five keys in a fixed
 * order through the same delegate adapters.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AuthorJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Author>() {
    /**
     * selectName returns a key's index in this list, so the when branches and mask bits in
     * fromJson depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "imgAvatar",
        "description", "descriptionHtml")

    private val idAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val titleAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "title")

    /**
     * Also reads and writes description and descriptionHtml; no null check follows those reads, so
     * a JSON null is kept as null.
     */
    private val imgAvatarAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "imgAvatar")

    @Volatile
    private var constructorRef: Constructor<Author>? = null

    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Author").append(')')
    }

    override fun fromJson(reader: JsonReader): Author {
        // Starts at 0, not null, so a plain int can go to the reflective constructor when the key
        // is absent; the set mask bit then makes that value ignored.
        var id: Int? = 0
        var title: String? = null
        var imgAvatar: String? = null
        var description: String? = null
        var descriptionHtml: String? = null
        // All bits start set, and reading key n clears bit n (id is bit 0, descriptionHtml is bit
        // 4).
        var mask1 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = idAdapter.fromJson(reader)
                    // A present but null id or title throws, while an absent one is left to the
                    // mask path.
                    if (id == null) throw Util.unexpectedNull("id", "id", reader)
                    mask1 = mask1 and 0x1.inv()
                }
                1 -> {
                    title = titleAdapter.fromJson(reader)
                    if (title == null) throw Util.unexpectedNull("title", "title", reader)
                    mask1 = mask1 and 0x2.inv()
                }
                2 -> {
                    imgAvatar = imgAvatarAdapter.fromJson(reader)
                    mask1 = mask1 and 0x4.inv()
                }
                3 -> {
                    description = imgAvatarAdapter.fromJson(reader)
                    mask1 = mask1 and 0x8.inv()
                }
                4 -> {
                    descriptionHtml = imgAvatarAdapter.fromJson(reader)
                    mask1 = mask1 and 0x10.inv()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // 0xffffffe0 is -1 with the low five bits cleared, meaning every key was read. JSON with
        // only id and title gives 0xfffffffc, so the reflective branch runs.
        if (mask1 == 0xffffffe0.toInt()) {
            return Author(
                id = id!!,
                title = title!!,
                imgAvatar = imgAvatar,
                description = description,
                descriptionHtml = descriptionHtml
            )
        } else {
            // The types must match Author's properties in order, followed by the int mask and
            // Moshi's marker class; otherwise the lookup throws NoSuchMethodException.
            val constructor = constructorRef ?: Author::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also {
                constructorRef = it
            }

            return constructor.newInstance(id, title, imgAvatar, description, descriptionHtml, mask1, null)
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: Author?
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value_.id)
        writer.name("title")
        titleAdapter.toJson(writer, value_.title)
        writer.name("imgAvatar")
        imgAvatarAdapter.toJson(writer, value_.imgAvatar)
        writer.name("description")
        imgAvatarAdapter.toJson(writer, value_.description)
        writer.name("descriptionHtml")
        imgAvatarAdapter.toJson(writer, value_.descriptionHtml)
        writer.endObject()
    }
}
