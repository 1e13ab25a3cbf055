/*
 * Wraps one SQLite database connection behind a small interface: raw SQL, Cursor queries, compiled
 * statements, transaction control and closing.
 */
package app.sqlite;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteQuery;

import java.io.Closeable;
import java.util.List;

public interface SqlDatabase extends Closeable {

    void execSQL(String sql);

    Cursor query(SupportSQLiteQuery sqlQuery);

    SqlStatement compileStatement(String sql);

    String getPath();

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    void closeConnection();

    /**
     * Only delegates to closeConnection unless an implementation overrides it.
     */
    default void closeDatabase(){
        closeConnection();
    }

    List getAttachedDbs();

    boolean isOpen();

    boolean inTransaction();

}
