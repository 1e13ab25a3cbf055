/*
 * Static forwarders to Room's DBUtil: dropping full-text-search sync triggers on a connection,
 * running a block against a database with read-only and transaction flags, and reading a version
 * number from a file.
 */
package fileio;

import java.io.File;
import java.io.IOException;

public abstract class FileHelper {
    public static final void dropFtsSyncTriggers(androidx.sqlite.SQLiteConnection connection)
    {
        androidx.room.util.DBUtil.dropFtsSyncTriggers(connection);
    }

    public static final Object performBlocking(androidx.room.RoomDatabase db, boolean isReadOnly, boolean inTransaction, kotlin.jvm.functions.Function1 block) {
        return androidx.room.util.DBUtil.performBlocking(db, isReadOnly, inTransaction, block);
    }

    public static final int readVersion(File file) throws IOException {
        return androidx.room.util.DBUtil.readVersion(file);
    }
}
