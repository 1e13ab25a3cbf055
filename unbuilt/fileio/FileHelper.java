package fileio;

import java.io.File;
import java.io.IOException;

/**
 * Static pass-throughs; each method forwards its arguments unchanged and returns the delegate's
 * result.
 */
public abstract class FileHelper {
    public static final void flushBuffer(I1.b_2 buffer)
    {
        F1.b_2.a(buffer);
    }

    public static final Object processAsync(z1.r_2 job, boolean flags, boolean options, D5.l_2 listener) {
        return F1.c_2.a(job, flags, options, listener);
    }

    public static final int countLines(File file) throws IOException {
        return F1.c_2.b(file);
    }
}
