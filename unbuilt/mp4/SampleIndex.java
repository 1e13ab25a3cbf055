/*
 * Indexes the samples of one track, where only track types 1 and 2 are accepted. recordSample is
 * called once per sample, in order, and keeps the sample counter and passed value of each sync
 * sample; finish then trims the arrays. After that, seekToTimeUs and getSeekPoints search the kept
 * entries, and readChunk streams each sample's bytes to the SampleSink, committing it with a time
 * computed from its index. Times come from durationOf, which scales the track duration by the
 * sample index divided by timescale.
 */
package mp4;

import extractor.InputReader;
import extractor.SampleSink;
import extractor.SeekPosition;
import extractor.SeekTable;

import java.io.IOException;
import java.util.Arrays;

import util.Checks;
import util.SearchUtils;

final class SampleIndex {
    private final StreamHeaderAtom trackInfo;
    /**
     * Tags this track answers to in matchesTag. format2 is built only for track type 2 and is -1
     * otherwise.
     */
    private final int format1;
    private final int format2;
    private final long duration;
    private final SampleSink sampleReader;
    private long[] timesUs;
    private int[] sampleIndices;
    /**
     * Starts as the track's length value. finish may replace it with the number of sync samples.
     */
    private int timescale;
    private long firstTimeUs;
    private int currentIndex;
    private int sampleCounter;
    private int syncCount;
    private int pendingSize;
    private int sampleSize;

    public SampleIndex(int count, StreamHeaderAtom trackInfo, SampleSink sampleReader) {
        this.trackInfo = trackInfo;
        int type = trackInfo.getTrackType();
        Checks.checkArgument((type == 1) || (type == 2));
        this.format1 = encodeTag(count, (type == 2) ? 1667497984 : 1651965952);
        this.duration = trackInfo.getDuration();
        this.sampleReader = sampleReader;
        this.format2 = (type == 2) ? encodeTag(count, 1650720768) : -1;
        this.firstTimeUs = -1L;
        this.timesUs = new long[512];
        this.sampleIndices = new int[512];
        this.timescale = trackInfo.length;
    }

    /**
     * Puts the tens digit plus 48 in the low byte and the ones digit plus 48 in the next byte,
     * then ORs in format. For a count of 3, tens is 0 and ones is 3, giving (51 << 8) | 48 = 13104
     * ORed with format. This only works for counts 0 to 99.
     */
    private static int encodeTag(int sampleCount, int format) {
        int tens = sampleCount / 10;
        int ones = sampleCount % 10;
        return (ones + 48 << 8) | (tens + 48) | format;
    }

    /**
     * For example, a duration of 10000000 with a timescale of 250 gives 40000 per sample. The
     * multiplication happens before the division, so rounding happens only once.
     */
    private long durationOf(int sampleCount) {
        return (this.duration * sampleCount) / this.timescale;
    }

    private SeekPosition getSeekPoint(int index) {
        // The first argument is the sync sample's index times the per-sample duration. The second
        // is the value recordSample stored for that sample.
        return new SeekPosition(this.sampleIndices[index] * getSampleDurationUs(), this.timesUs[index]);
    }

    public void incrementIndex() {
        this.currentIndex++;
    }

    public void recordSample(long timeUs, boolean isSync) {
        if (this.firstTimeUs == -1L) {
            this.firstTimeUs = timeUs;
        }
        if (isSync) {
            // The arrays grow by half when full, from 512 to 768 to 1152, and are kept the same
            // length so an entry's index matches in both.
            if (this.syncCount == this.sampleIndices.length) {
                this.timesUs = Arrays.copyOf(this.timesUs, this.timesUs.length * 3 / 2);
                this.sampleIndices = Arrays.copyOf(this.sampleIndices, this.sampleIndices.length * 3 / 2);
            }
            this.timesUs[this.syncCount] = timeUs;
            // sampleCounter only grows, so sampleIndices stays ascending. The binary searches
            // below rely on that order.
            this.sampleIndices[this.syncCount] = this.sampleCounter;
            this.syncCount++;
        }
        this.sampleCounter++;
    }

    public void finish() {
        // Trims the arrays to the recorded entries, so afterwards timesUs.length equals syncCount.
        this.timesUs = Arrays.copyOf(this.timesUs, this.syncCount);
        this.sampleIndices = Arrays.copyOf(this.sampleIndices, this.syncCount);
        // isValid holds only for track type 1. When that track has a nonzero sample size and at
        // least one sync sample, the time divisor becomes the sync count.
        if (isValid() && this.trackInfo.sampleSize != 0 && this.syncCount > 0) {
            this.timescale = this.syncCount;
        }
    }

    public long getCurrentTimeUs() {
        return durationOf(this.currentIndex);
    }

    public long getSampleDurationUs() {
        return durationOf(1);
    }

    public SeekTable.Points getSeekPoints(long timeUs) {
        if (this.syncCount == 0) {
            // With no sync samples, the only seek point is 0 paired with the first recorded value.
            return new SeekTable.Points(new SeekPosition(0L, this.firstTimeUs));
        }
        // For example, a time of 130000 with 40000 per sample gives target sample 3.
        int target = (int) (timeUs / getSampleDurationUs());
        int index = SearchUtils.floorSearch(this.sampleIndices, target, true, true);
        if (this.sampleIndices[index] == target) {
            return new SeekTable.Points(getSeekPoint(index));
        }
        SeekPosition first = getSeekPoint(index);
        int next = index + 1;
        // An exact hit returns one point. Otherwise the found entry is paired with the next one
        // when it exists.
        if (next < this.timesUs.length) {
            return new SeekTable.Points(first, getSeekPoint(next));
        }
        return new SeekTable.Points(first);
    }

    public boolean matchesTag(int tag) {
        return this.format1 == tag || this.format2 == tag;
    }

    public boolean isValid() {
        // The mask covers the whole type-1 constant but not the type-2 constant. The low 16 bits,
        // where encodeTag puts the digits, are masked out.
        return (this.format1 & 0x62770000) == 1651965952;
    }

    public boolean containsSampleIndex() {
        return Arrays.binarySearch(this.sampleIndices, this.currentIndex) >= 0;
    }

    public boolean readChunk(InputReader input) throws IOException {
        // Subtracts the bytes the sink accepted from pendingSize. The sample is complete when
        // pendingSize reaches 0, and that can take several calls. The sample is committed before
        // the index advances, so its time and sync flag both refer to the sample just written. A
        // zero sampleSize is skipped without a commit.
        boolean majorChange = (this.pendingSize -= this.sampleReader.writeData(input, this.pendingSize, false)) == 0;
        if (majorChange) {
            if (this.sampleSize > 0) {
                this.sampleReader.commitSample(getCurrentTimeUs(), containsSampleIndex() ? 1 : 0, this.sampleSize, 0, null);
            }
            incrementIndex();
        }
        return majorChange;
    }

    public void setSampleSize(int sampleSize) {
        // Both values must be set before the readChunk calls for each sample.
        this.sampleSize = sampleSize;
        this.pendingSize = sampleSize;
    }

    public void seekToTimeUs(long timeUs) {
        // With no sync samples, every seek restarts at sample 0.
        if (this.syncCount == 0) {
            this.currentIndex = 0;
            return;
        }
        int index = SearchUtils.floorSearchLong(this.timesUs, timeUs, true, true);
        this.currentIndex = this.sampleIndices[index];
    }
}
