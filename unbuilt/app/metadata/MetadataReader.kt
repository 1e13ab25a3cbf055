package app.metadata

import java.io.InputStream
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite

// The proto is parsed only when the stored version is compatible; the stream is always closed.
fun InputStream.readProto(): Pair<l6.m_2?, BinaryVersion> = use {
    val ver = BinaryVersion.read(it)
    val proto = if (ver.h()) {
        val registry = ExtensionRegistryLite.d()
        m6.b_2.a(registry)
        l6.m_2.R(this, registry)
    } else null
    // On an incompatible version the proto is null, but the version read is still returned.
    proto to ver
}
