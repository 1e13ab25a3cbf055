package app.metadata

import java.io.DataInputStream
import java.io.InputStream

class BinaryVersion(
    vararg numbers: Int
) : kotlin.reflect.jvm.internal.impl.metadata.deserialization.BinaryVersion(*numbers) {

    companion object {

        @JvmField
        val EMPTY = BinaryVersion()
        /**
         * The version this build of the reader compares stored versions against in isCompatibleWithCurrentCompilerVersion().
         */
        @JvmField
        val CURRENT = BinaryVersion(1, 0, 7)

        // Reads a count followed by that many version numbers.
        fun read(stream: InputStream): BinaryVersion {
            val dataStream = DataInputStream(stream)
            val size = dataStream.readInt()
            // Reads big-endian ints. A count of zero or less gives an empty range, so the result
            // has no numbers.
            val versions = (1..size).map { dataStream.readInt() }
            return BinaryVersion(*versions.toIntArray())
        }
    }

    fun isCompatibleWithCurrentCompilerVersion() = isCompatibleTo( CURRENT )

}
