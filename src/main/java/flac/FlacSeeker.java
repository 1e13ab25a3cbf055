/*
 * Seeks within a FLAC stream by binary search over byte positions, using media3's
 * BinarySearchSeeker. The constructor converts seek times into sample numbers with
 * streamInfo::getSampleNumber, so FrameSearcher compares sample numbers read from frame headers,
 * not microseconds. Each probe reads the frame found at the current position and the next frame
 * found further on, then reports whether the target lies between them, after them, or before them.
 */
package flac;

import androidx.media3.extractor.BinarySearchSeeker;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.FlacFrameReader;
import androidx.media3.extractor.FlacStreamMetadata;

import java.io.IOException;

final class FlacSeeker extends BinarySearchSeeker {
    /**
     * Compares the timestamp of the frame found at the current position with that of the next
     * frame found at least max(6, streamInfo.minFrameSize) bytes further on.
     */
    private static final class FrameSearcher implements BinarySearchSeeker.TimestampSeeker {
        private final FlacFrameReader.SampleNumberHolder frameInfo;
        private final int minFrameSize;
        private final FlacStreamMetadata streamInfo;

        @Override
        public BinarySearchSeeker.TimestampSearchResult searchForTimestamp(ExtractorInput input, long targetTimeUs) throws IOException {
            // curPosition is the read position before any peeking; an overestimate sends the
            // search back to it.
            long curPosition = input.getPosition();
            long startTimeUs = readFrameStart(input);
            long startPosition = input.getPeekPosition();
            input.advancePeekPosition(Math.max(6, this.streamInfo.minFrameSize));
            long endTimeUs = readFrameStart(input);
            long endPosition = input.getPeekPosition();
            // Example: target 10000 with start 8192 and end 12288 is a hit at the first frame's
            // position; an end of 8192 would be an underestimate, and a start of 12288 an
            // overestimate.
            if (startTimeUs <= targetTimeUs && endTimeUs > targetTimeUs) {
                return BinarySearchSeeker.TimestampSearchResult.targetFoundResult(startPosition);
            }
            if (endTimeUs <= targetTimeUs) {
                return BinarySearchSeeker.TimestampSearchResult.underestimatedResult(endTimeUs, endPosition);
            }
            return BinarySearchSeeker.TimestampSearchResult.overestimatedResult(startTimeUs, curPosition);
        }

        private FrameSearcher(FlacStreamMetadata streamInfo, int minFrameSize) {
            this.streamInfo = streamInfo;
            this.minFrameSize = minFrameSize;
            this.frameInfo = new FlacFrameReader.SampleNumberHolder();
        }

        private long readFrameStart(ExtractorInput input) throws IOException {
            // Scanning moves one byte at a time and stops 6 bytes before the end. Reaching that
            // limit consumes the tail and yields streamInfo.totalSamples.
            while (input.getPeekPosition() < input.getLength() - 6 && !FlacFrameReader.checkFrameHeaderFromPeek(input, this.streamInfo, this.minFrameSize, this.frameInfo)) {
                input.advancePeekPosition(1);
            }
            if (input.getPeekPosition() >= input.getLength() - 6) {
                input.advancePeekPosition((int) (input.getLength() - input.getPeekPosition()));
                return this.streamInfo.totalSamples;
            }
            // The sample number filled in by the header check that just succeeded.
            return this.frameInfo.sampleNumber;
        }
    }

    public FlacSeeker(FlacStreamMetadata streamInfo, int minFrameSize, long firstFramePosition, long inputLength) {
        // Search bounds are samples 0 to totalSamples and bytes firstFramePosition to inputLength;
        // the minimum search range equals the skip used between the two frame probes.
        super(streamInfo::getSampleNumber, new FrameSearcher(streamInfo, minFrameSize), streamInfo.getDurationUs(), 0L, streamInfo.totalSamples, firstFramePosition, inputLength, streamInfo.getApproxBytesPerFrame(), Math.max(6, streamInfo.minFrameSize));
    }
}
