package fileio;

/**
 * Each method passes data and content straight through and returns the delegate's int unchanged.
 */
public abstract class TextHelper {
    public static final int resolveKey(androidx.sqlite.SQLiteStatement data, String content)
    {
        return androidx.room.util.SQLiteStatementUtil.columnIndexOf(data, content);
    }

    public static final int resolveName(androidx.sqlite.SQLiteStatement data, String content)
    {
        return androidx.room.util.SQLiteStatementUtil.columnIndexOfCommon(data, content);
    }

    public static final int resolveTag(androidx.sqlite.SQLiteStatement data, String content)
    {
        return androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(data, content);
    }
}
