/*
 * Reads and writes AreaPriceItem as a JSON object with a single required googleIAB list, handing
 * the list elements to Moshi's IabPriceItem adapter. Unknown keys are skipped.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class AreaPriceItemJsonAdapter(moshi: Moshi) : JsonAdapter<AreaPriceItem>() {

    private val options: JsonReader.Options = JsonReader.Options.of("googleIAB")

    private val iabPriceItemAdapter = moshi.adapter<List<IabPriceItem>>(
        Types.newParameterizedType(List::class.java, IabPriceItem::class.java), emptySet(),
            "iabPriceItem"
    )

    override fun toString(): String = "GeneratedJsonAdapter(AreaPriceItem)"

    override fun fromJson(reader: JsonReader): AreaPriceItem {
        var iabPriceItem: List<IabPriceItem>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for googleIAB throws at once, naming both the Kotlin property
                // and the JSON key.
                0 -> iabPriceItem = iabPriceItemAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("iabPriceItem", "googleIAB", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent googleIAB is reported only after the whole object is consumed. AreaPriceItem
        // declares no defaults, so there is no reflective fallback.
        return AreaPriceItem(
                iabPriceItem ?: throw Util.missingProperty("iabPriceItem", "googleIAB", reader)
        )
    }

    /**
     * Null input throws, so callers needing null output must wrap the adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value: AreaPriceItem?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("googleIAB")
        iabPriceItemAdapter.toJson(writer, value.iabPriceItem)
        writer.endObject()
    }

}
