/*
 * Wraps a string read from every remaining byte of the buffer, which AtomContainer.parse has
 * limited to this record's payload.
 */
package mp4;

import util.ByteReader;

final class StringAtom implements Atom {
    public final String value;

    private StringAtom(String value) {
        this.value = value;
    }

    public static StringAtom parse(ByteReader buffer) {
        return new StringAtom(buffer.readString(buffer.bytesLeft()));
    }

    @Override
    public int getType() {
        return 1852994675;
    }
}
