/*
 * Wraps a byte array as a resource that reports byte[] as its class, the array length as its size,
 * and does nothing on recycle.
 */
package buffer;

import engine.Resource;
import util.Preconditions;

public class ByteArrayResource implements Resource {
    private final byte[] bytes;

    @Override
    public void recycle() {
    }

    public ByteArrayResource(byte[] data) {
        this.bytes = (byte[]) Preconditions.checkNotNull(data);
    }

    @Override
    public Class getResourceClass() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return this.bytes;
    }

    @Override
    public int getSize() {
        // The size is the array length in bytes; a 1024-byte array reports 1024.
        return this.bytes.length;
    }
}
