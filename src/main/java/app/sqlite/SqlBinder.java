package app.sqlite;

import java.io.Closeable;

/**
 * Binds statement parameters by position; the position is the first argument of each method.
 */
public interface SqlBinder extends Closeable  {

    void bindNull(int index);

    void bindLong(int i, long bindArgs);

    void bindDouble(int i, double bindArgs);

    void bindString(int i, String bindArgs) ;

    void bindBlob(int i, byte[] bindArgs);

}
