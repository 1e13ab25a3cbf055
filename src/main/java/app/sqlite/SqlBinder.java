/*
 * Sets values for a statement's placeholders by index, one method per SQLite value type;
 * closeable.
 */
package app.sqlite;

import java.io.Closeable;

public interface SqlBinder extends Closeable  {

    void bindNull(int index);

    void bindLong(int index, long value);

    void bindDouble(int index, double value);

    void bindString(int index, String value) ;

    void bindBlob(int index, byte[] value);

}
