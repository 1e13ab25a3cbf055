/*
 * Static forwarders to Room's SQLiteStatementUtil that find the position of a named result column
 * in a prepared SQLite statement. Three lookup variants are exposed, each under the same name as
 * the Room method it calls.
 */
package fileio;

/**
 * Each method passes statement and name straight through and returns the delegate's int unchanged.
 */
public abstract class TextHelper {
    public static final int columnIndexOf(androidx.sqlite.SQLiteStatement statement, String name)
    {
        return androidx.room.util.SQLiteStatementUtil.columnIndexOf(statement, name);
    }

    public static final int columnIndexOfCommon(androidx.sqlite.SQLiteStatement statement, String name)
    {
        return androidx.room.util.SQLiteStatementUtil.columnIndexOfCommon(statement, name);
    }

    public static final int getColumnIndexOrThrow(androidx.sqlite.SQLiteStatement statement, String name)
    {
        return androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(statement, name);
    }
}
