/*
 * Extracts FLAC audio as a state machine driven by c. In readerState 0 to 4, each call runs one
 * header step and moves to the next state; state 5 reads frames until readFrame returns -1 at end
 * of input. The scanned bytes are passed to trackOutput.d from a 32768-byte buffer, and
 * outputSample runs only when findFrameOffset returns a timestamp for the next frame, or at end of
 * input. a resets state for a seek, and the seek map chosen in createSeekMap decides whether
 * FlacSeeker takes part.
 */
package flac;

import K0.J_2;
import K0.O_2;
import K0.p_2;
import K0.q_2;
import K0.r_2;
import K0.u_2;
import K0.v_2;
import K0.w_2;
import K0.x_2;
import K0.y_2;

import i0.G_2;

import java.io.IOException;

import l0.I_2;
import l0.a_2;
import l0.c0_2;

public final class FlacExtractor implements p_2 {
    public static final u_2 EXTRACTOR_FACTORY = () -> new p_2[]{new FlacExtractor()};
    private int blockSize;
    private G_2 id3Metadata;
    private r_2 extractorOutput;
    private O_2 trackOutput;
    private y_2 streamInfo;
    /**
     * Set when flags has the 1 bit; readId3Metadata passes its negation to w_2.d.
     */
    private final boolean skipId3;
    private final v_2.a_2 frameInfo;
    private int maxFrameSize;
    private FlacSeeker seeker;
    /**
     * Filled with 42 bytes in readStreamHeader and passed later to streamInfo.g in outputFormat.
     */
    private final byte[] streamHeader;
    /**
     * Runs 0 to 5 as each header step completes; a sets it back to 0 for a seek to position 0.
     */
    private int readerState;
    private final I_2 buffer;
    /**
     * Timestamp of the frame whose bytes are being collected; -1 means readFrame must first read
     * one from the input.
     */
    private long pendingTimestamp;
    /**
     * Byte count already passed on for the pending frame; reset after each outputSample in
     * readFrame and on seek.
     */
    private int pendingBytes;

    public FlacExtractor() {
        this(0);
    }

    /**
     * Tries v_2.d at each position from buffer.f() up to buffer.g() minus 16. With lastFrame it
     * continues up to buffer.g() minus maxFrameSize, treating an out-of-range error as no match.
     * Example: f 0 and g 1000 try 0 to 984 first; with lastFrame and maxFrameSize 6 they then try
     * 985 to 994, while a maxFrameSize above 16 adds nothing. A match resets to that position and
     * returns frameInfo.a; otherwise -1.
     */
    private long findFrameOffset(I_2 buffer, boolean lastFrame) {
        a_2.f(this.streamInfo);
        int searchPosition;
        for (searchPosition = buffer.f(); searchPosition <= buffer.g() - 16; searchPosition++) {
            buffer.W(searchPosition);
            if (v_2.d(buffer, this.streamInfo, this.blockSize, this.frameInfo)) {
                buffer.W(searchPosition);
                return this.frameInfo.a;
            }
        }
        if (lastFrame) {
            for (; searchPosition <= buffer.g() - this.maxFrameSize; searchPosition++) {
                buffer.W(searchPosition);
                boolean frameFound = false;
                boolean headerValid = false;
                try {
                    headerValid = v_2.d(buffer, this.streamInfo, this.blockSize, this.frameInfo);
                } catch (IndexOutOfBoundsException e) {
                    // the header check may run past the end of the remaining data
                }
                // The header counts only if buffer.f() has not passed buffer.g() after the check.
                if (buffer.f() <= buffer.g()) {
                    frameFound = headerValid;
                }
                if (frameFound) {
                    buffer.W(searchPosition);
                    return this.frameInfo.a;
                }
            }
            buffer.W(buffer.g());
        } else {
            buffer.W(searchPosition);
        }
        return -1L;
    }

    private void readStreamHeader(q_2 input) throws IOException {
        byte[] bArr = this.streamHeader;
        input.m(bArr, 0, bArr.length);
        input.e();
        this.readerState = 2;
    }

    private void outputSeekMap(q_2 input) throws IOException {
        this.blockSize = w_2.b(input);
        ((r_2) c0_2.l(this.extractorOutput)).n(createSeekMap(input.getPosition(), input.getLength()));
        this.readerState = 5;
    }

    private J_2 createSeekMap(long firstFramePosition, long inputLength) {
        a_2.f(this.streamInfo);
        y_2 streamInfo = this.streamInfo;
        if (streamInfo.k != null) {
            return new x_2(streamInfo, firstFramePosition);
        }
        if (inputLength != -1 && streamInfo.j > 0) {
            this.seeker = new FlacSeeker(streamInfo, this.blockSize, firstFramePosition, inputLength);
            return this.seeker.b();
        }
        return new J_2.b_2(streamInfo.f());
    }

    private void outputSample() {
        // Example: pendingTimestamp 88200 with streamInfo.e 44100 gives 2000000; multiplying first
        // means integer division drops only the final remainder.
        long timeUs = (this.pendingTimestamp * 1000000) / ((y_2) c0_2.l(this.streamInfo)).e;
        ((O_2) c0_2.l(this.trackOutput)).g(timeUs, 1, this.pendingBytes, 0, null);
    }

    private int readFrame(q_2 input, K0.I_2 seekPosition) throws IOException {
        a_2.f(this.trackOutput);
        a_2.f(this.streamInfo);
        FlacSeeker flacSeeker = this.seeker;
        // While flacSeeker.d() is true, the call is delegated to flacSeeker.c and no frame
        // scanning happens.
        if (flacSeeker != null && flacSeeker.d()) {
            return this.seeker.c(input, seekPosition);
        }
        // After a seek to a nonzero time, the first call only reads the frame timestamp and
        // returns 0; scanning starts on the next call.
        if (this.pendingTimestamp == -1) {
            this.pendingTimestamp = v_2.i(input, this.streamInfo);
            return 0;
        }
        int bufferLimit = this.buffer.g();
        boolean foundEndOfInput = false;
        // Refills only the unused tail of the 32768-byte array; at end of input with buffer.a() at
        // 0, the last pending frame is emitted and -1 returned.
        if (bufferLimit < 32768) {
            int bytesRead = input.read(this.buffer.e(), bufferLimit, 32768 - bufferLimit);
            foundEndOfInput = bytesRead == -1;
            if (!foundEndOfInput) {
                this.buffer.V(bufferLimit + bytesRead);
            } else if (this.buffer.a() == 0) {
                outputSample();
                return -1;
            }
        }
        int readPosition = this.buffer.f();
        int pendingBytes = this.pendingBytes;
        int maxFrameSize = this.maxFrameSize;
        // buffer.X gets maxFrameSize minus pendingBytes, capped at buffer.a(): with maxFrameSize 6
        // and pendingBytes 2 it gets min(4, buffer.a()).
        if (pendingBytes < maxFrameSize) {
            this.buffer.X(Math.min(maxFrameSize - pendingBytes, this.buffer.a()));
        }
        long nextFrameTimestamp = findFrameOffset(this.buffer, foundEndOfInput);
        int bytesConsumed = this.buffer.f() - readPosition;
        // Restoring the position saved before X and the scan sends the bytesConsumed bytes between
        // it and the scan end to trackOutput.d and adds them to pendingBytes.
        this.buffer.W(readPosition);
        this.trackOutput.d(this.buffer, bytesConsumed);
        this.pendingBytes += bytesConsumed;
        // A found timestamp closes the pending frame: outputSample uses the old pendingTimestamp
        // and pendingBytes before both are replaced.
        if (nextFrameTimestamp != -1) {
            outputSample();
            this.pendingBytes = 0;
            this.pendingTimestamp = nextFrameTimestamp;
        }
        int freeSpace = this.buffer.e().length - this.buffer.g();
        // Compacts only when fewer than 16 unread bytes remain and fewer than 16 bytes are free at
        // the end.
        if (this.buffer.a() < 16 && freeSpace < 16) {
            // move the unread bytes to the start of the buffer
            int remainingBytes = this.buffer.a();
            System.arraycopy(this.buffer.e(), this.buffer.f(), this.buffer.e(), 0, remainingBytes);
            this.buffer.W(0);
            this.buffer.V(remainingBytes);
        }
        return 0;
    }

    private void readId3Metadata(q_2 input) throws IOException {
        this.id3Metadata = w_2.d(input, !this.skipId3);
        this.readerState = 1;
    }

    private void outputFormat(q_2 input) throws IOException {
        w_2.a_2 metadataHolder = new w_2.a_2(this.streamInfo);
        boolean lastMetadataBlock = false;
        // Blocks are read until w_2.e returns true, and streamInfo is replaced after each block,
        // so the last value held wins.
        while (!lastMetadataBlock) {
            lastMetadataBlock = w_2.e(input, metadataHolder);
            this.streamInfo = (y_2) c0_2.l(metadataHolder.a);
        }
        a_2.f(this.streamInfo);
        // maxFrameSize never falls below 6, even when streamInfo.c is smaller.
        this.maxFrameSize = Math.max(this.streamInfo.c, 6);
        ((O_2) c0_2.l(this.trackOutput)).b(this.streamInfo.g(this.streamHeader, this.id3Metadata).b().U("audio/flac").N());
        ((O_2) c0_2.l(this.trackOutput)).e(this.streamInfo.f());
        this.readerState = 4;
    }

    private void skipSeekTable(q_2 input) throws IOException {
        w_2.i(input);
        this.readerState = 3;
    }

    @Override
    public void a(long position, long timeUs) {
        // Position 0 restarts the header states from 0; other positions pass timeUs to the seeker,
        // if one was created.
        if (position == 0) {
            this.readerState = 0;
        } else {
            FlacSeeker flacSeeker = this.seeker;
            if (flacSeeker != null) {
                flacSeeker.h(timeUs);
            }
        }
        // A nonzero seek time sets -1 so readFrame reads a fresh timestamp first; time 0 starts at
        // 0.
        this.pendingTimestamp = timeUs != 0 ? -1L : 0L;
        this.pendingBytes = 0;
        this.buffer.S(0);
    }

    @Override
    public void b(r_2 output) {
        this.extractorOutput = output;
        this.trackOutput = output.s(0, 1);
        output.p();
    }

    @Override
    public int c(q_2 input, K0.I_2 seekPosition) throws IOException {
        // Each header case returns 0 after one step, so the caller must keep calling c; any other
        // state throws.
        switch (this.readerState) {
            case 0:
                readId3Metadata(input);
                break;
            case 1:
                readStreamHeader(input);
                break;
            case 2:
                skipSeekTable(input);
                break;
            case 3:
                outputFormat(input);
                break;
            case 4:
                outputSeekMap(input);
                break;
            case 5:
                return readFrame(input, seekPosition);
            default:
                throw new IllegalStateException();
        }
        return 0;
    }

    @Override
    public boolean d(q_2 input) throws IOException {
        w_2.c(input, false);
        return w_2.a(input);
    }

    @Override
    public void release() {
    }

    public FlacExtractor(int flags) {
        this.streamHeader = new byte[42];
        this.buffer = new I_2(new byte[32768], 0);
        // Only the 1 bit of flags is read.
        this.skipId3 = (flags & 1) != 0;
        this.frameInfo = new v_2.a_2();
        this.readerState = 0;
    }
}
