package flac;

import K0.e_2;
import K0.q_2;
import K0.v_2;
import K0.y_2;

import java.io.IOException;

final class FlacSeeker extends e_2 {
    /**
     * Compares the timestamp of the frame found at the current position with that of the next
     * frame found at least max(6, streamInfo.c) bytes further on.
     */
    private static final class FrameSearcher implements e_2.f_2 {
        private final v_2.a_2 frameInfo;
        private final int minFrameSize;
        private final y_2 streamInfo;

        @Override
        public e_2.e_3 a(q_2 input, long targetTimeUs) throws IOException {
            long curPosition = input.getPosition();
            long startTimeUs = readFrameStart(input);
            long startPosition = input.g();
            input.h(Math.max(6, this.streamInfo.c));
            long endTimeUs = readFrameStart(input);
            long endPosition = input.g();
            // A target inside [startTimeUs, endTimeUs) gives startPosition. A target at or after
            // endTimeUs narrows from the end frame. Otherwise the search narrows before
            // curPosition.
            if (startTimeUs <= targetTimeUs && endTimeUs > targetTimeUs) {
                return e_2.e_3.e(startPosition);
            }
            if (endTimeUs <= targetTimeUs) {
                return e_2.e_3.f(endTimeUs, endPosition);
            }
            return e_2.e_3.d(startTimeUs, curPosition);
        }

        private FrameSearcher(y_2 streamInfo, int minFrameSize) {
            this.streamInfo = streamInfo;
            this.minFrameSize = minFrameSize;
            this.frameInfo = new v_2.a_2();
        }

        private long readFrameStart(q_2 input) throws IOException {
            // Scanning moves one byte at a time and stops 6 bytes before the end. Reaching that
            // limit consumes the tail and yields streamInfo.j.
            while (input.g() < input.getLength() - 6 && !v_2.h(input, this.streamInfo, this.minFrameSize, this.frameInfo)) {
                input.h(1);
            }
            if (input.g() >= input.getLength() - 6) {
                input.h((int) (input.getLength() - input.g()));
                return this.streamInfo.j;
            }
            return this.frameInfo.a;
        }
    }

    public FlacSeeker(y_2 streamInfo, int minFrameSize, long firstFramePosition, long inputLength) {
        super(streamInfo::i, new FrameSearcher(streamInfo, minFrameSize), streamInfo.f(), 0L, streamInfo.j, firstFramePosition, inputLength, streamInfo.d(), Math.max(6, streamInfo.c));
    }
}
