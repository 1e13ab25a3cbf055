/*
 * Parses a run of child records, each an int tag and an int size followed by a payload, into an
 * immutable list of Atom objects. A record with the container tag is parsed recursively as a
 * nested AtomContainer, and records with unknown tags are skipped. The track type of the latest
 * StreamHeaderAtom is passed to each later FormatAtom parse.
 */
package mp4;

import com.google.common.collect.ImmutableList;

import util.ByteReader;

final class AtomContainer implements Atom {
    private final int type;
    public final ImmutableList atoms;

    private AtomContainer(int type, ImmutableList atoms) {
        this.type = type;
        this.atoms = atoms;
    }

    /**
     * Returns null for any tag not listed, and parse drops null results.
     */
    private static Atom createAtom(int format, int trackIndex, ByteReader buffer) {
        switch (format) {
            case 1718776947:
                return FormatAtom.parse(trackIndex, buffer);
            case 1751742049:
                return HeaderAtom.parse(buffer);
            case 1752331379:
                return StreamHeaderAtom.parse(buffer);
            case 1852994675:
                return StringAtom.parse(buffer);
            default:
                return null;
        }
    }

    public static AtomContainer parse(int type, ByteReader buffer) {
        ImmutableList.Builder builder = new ImmutableList.Builder();
        // Saves the outer limit so it can be restored after each child narrows it.
        int startPos = buffer.limit();
        int trackIndex = -2;
        // Stops once 8 or fewer bytes remain, 8 being the tag and size ints read per child.
        while (buffer.bytesLeft() > 8) {
            int tag = buffer.readInt();
            int size = buffer.readInt();
            // For example, at position 0 a child of size 20 has its header read, leaving the
            // position at 8 and giving endPos 28. The limit is 28 while the child parses, then the
            // position moves to 28 and the limit returns to its saved value. This skips any
            // payload bytes the child parser left unread.
            int endPos = buffer.getPosition() + size;
            buffer.setLimit(endPos);
            Atom atom;
            if (tag == 1414744396) {
                // A nested container reads one more int as its own type, then parses its children
                // under the same narrowed limit.
                atom = AtomContainer.parse(buffer.readInt(), buffer);
            } else {
                atom = createAtom(tag, trackIndex, buffer);
            }
            if (atom != null) {
                if (atom.getType() == 1752331379) {
                    StreamHeaderAtom t = (StreamHeaderAtom) atom;
                    trackIndex = t.getTrackType();
                }
                builder.add(atom);
            }
            buffer.setPosition(endPos);
            buffer.setLimit(startPos);
        }
        return new AtomContainer(type, builder.build());
    }

    /**
     * Matches the exact class only, not subclasses. Nested containers are not searched, and the
     * method returns null when nothing matches.
     */
    public Atom getAtom(Class typeToken) {
        for (Object element : this.atoms) {
            Atom atom = (Atom) element;
            if (atom.getClass() == typeToken) {
                return atom;
            }
        }
        return null;
    }

    @Override
    public int getType() {
        return this.type;
    }
}
