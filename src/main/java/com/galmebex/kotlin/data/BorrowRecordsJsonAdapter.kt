/*
 * Reads and writes BorrowRecords as a JSON object holding a single borrowRecords array, with each
 * element handled by the BorrowRecord adapter that Moshi supplies.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Moshi JSON adapter for [BorrowRecords].
 */
class BorrowRecordsJsonAdapter(moshi: Moshi) : JsonAdapter<BorrowRecords>() {
    private val options: JsonReader.Options = JsonReader.Options.of("borrowRecords")
    private val borrowRecordsAdapter = moshi.adapter<List<BorrowRecord>>(
        Types.newParameterizedType(List::class.java, BorrowRecord::class.java),
        emptySet(), "borrowRecords"
    )

    override fun fromJson(reader: JsonReader): BorrowRecords {
        var borrowRecords: List<BorrowRecord>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null array throws, but a missing key is allowed; unknown keys are skipped
                // without being read.
                0 -> borrowRecords = borrowRecordsAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("borrowRecords", "borrowRecords", reader)
                -1 -> { reader.skipName(); reader.skipValue() }
                else -> Unit
            }
        }
        reader.endObject()
        // When the key was absent, the result holds an empty list, which matches the data class
        // default.
        return BorrowRecords(borrowRecords ?: emptyList())
    }

    override fun toJson(writer: JsonWriter, value: BorrowRecords?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("borrowRecords")
        borrowRecordsAdapter.toJson(writer, value.borrowRecords)
        writer.endObject()
    }

    /**
     * 35 is the exact length of GeneratedJsonAdapter(BorrowRecords).
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("BorrowRecords").append(')')
    }
}
