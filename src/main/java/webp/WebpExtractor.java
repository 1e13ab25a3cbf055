/*
 * Recognises a WebP file from its header tags and passes all other extractor work to a
 * SingleSampleExtractor, which emits the file as one image/webp sample. sniff() only peeks, so
 * later read() calls still start at the unchanged input position.
 */
package webp;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SingleSampleExtractor;

import java.io.IOException;

public final class WebpExtractor implements Extractor {
    private final ParsableByteArray scratch;
    private final SingleSampleExtractor webpReader;

    public WebpExtractor() {
        this.scratch = new ParsableByteArray(4);
        this.webpReader = new SingleSampleExtractor(-1, -1, "image/webp");
    }

    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        // The 4-byte scratch buffer is reused for each header field, which is read as a big-endian
        // unsigned int.
        this.scratch.reset(4);
        input.peekFully(this.scratch.getData(), 0, 4);
        // "RIFF" chunk id
        if (this.scratch.readUnsignedInt() == 1380533830) {
            // Skips the 4-byte field between the two tags, so the next peek reads bytes 8 to 11 of
            // the file.
            input.advancePeekPosition(4);
            this.scratch.reset(4);
            input.peekFully(this.scratch.getData(), 0, 4);
            // "WEBP" form type
            return this.scratch.readUnsignedInt() == 1464156752;
        }
        return false;
    }

    @Override
    public void init(ExtractorOutput output) {
        this.webpReader.init(output);
    }

    @Override
    public void seek(long position, long timeUs) {
        this.webpReader.seek(position, timeUs);
    }

    @Override
    public void release() {
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        // The single-sample reader does all the reading; this class adds only the header check in
        // sniff().
        return this.webpReader.read(input, seekPosition);
    }
}
