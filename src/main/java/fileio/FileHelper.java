package fileio;

import java.io.File;
import java.io.IOException;

/**
 * Static pass-throughs; each method forwards its arguments unchanged and returns the delegate's
 * result.
 */
public abstract class FileHelper {
    public static final void flushBuffer(androidx.sqlite.SQLiteConnection buffer)
    {
        androidx.room.util.DBUtil.dropFtsSyncTriggers(buffer);
    }

    public static final Object processAsync(androidx.room.RoomDatabase job, boolean flags, boolean options, kotlin.jvm.functions.Function1 listener) {
        return androidx.room.util.DBUtil.performBlocking(job, flags, options, listener);
    }

    public static final int countLines(File file) throws IOException {
        return androidx.room.util.DBUtil.readVersion(file);
    }
}
