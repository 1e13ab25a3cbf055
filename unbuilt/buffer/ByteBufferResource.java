/*
 * Returns the wrapped ByteBuffer rewound to position 0 on each request. The nested factory builds
 * one of these from a buffer passed as a plain Object.
 */
package buffer;

import data.DataRewinder;

import java.nio.ByteBuffer;

public class ByteBufferResource implements DataRewinder {
    private final ByteBuffer buffer;

    @Override
    public void cleanup() {
    }

    public ByteBufferResource(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public ByteBuffer rewindAndGet() {
        // Only the position is reset and the limit is kept, so each caller reads from the start of
        // the same buffer.
        this.buffer.position(0);
        return this.buffer;
    }

    public static class ByteBufferResourceFactory implements DataRewinder.Factory {
        public DataRewinder create(ByteBuffer buffer) {
            return new ByteBufferResource(buffer);
        }

        @Override
        public Class getDataClass() {
            return ByteBuffer.class;
        }

        @Override
        public DataRewinder build(Object data) {
            // The cast throws ClassCastException for any data that is not a ByteBuffer.
            return create((ByteBuffer) data);
        }
    }
}
