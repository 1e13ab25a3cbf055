package app.metadata

import java.io.InputStream
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.metadata.builtins.BuiltInsProtoBuf
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite

// The proto is parsed only when the stored version is compatible; the stream is always closed.
fun InputStream.readProto(): Pair<ProtoBuf.PackageFragment?, BinaryVersion> = use {
    val version = BinaryVersion.read(it)
    val proto = if (version.isCompatibleWithCurrentCompilerVersion()) {
        val registry = ExtensionRegistryLite.newInstance()
        BuiltInsProtoBuf.registerAllExtensions(registry)
        ProtoBuf.PackageFragment.parseFrom(this, registry)
    } else null
    // On an incompatible version the proto is null, but the version read is still returned.
    proto to version
}
