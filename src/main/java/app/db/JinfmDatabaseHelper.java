/*
 * Opens and maintains the app's single SQLite file "Jinfm.db" at schema version 8, holding three
 * episode tables with identical columns and a recently played list. getDatabase lazily builds a
 * helper and caches its writable connection in a static field that every caller shares. Android
 * calls onCreate for a new file, which builds the full current schema, or onUpgrade for an older
 * file, where a fall-through switch runs every migration step from the stored version onward.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class JinfmDatabaseHelper extends SQLiteOpenHelper {

    /**
     * One connection shared by all callers of getDatabase; it is replaced only when it is null or
     * has been closed.
     */
    private static SQLiteDatabase database;

    public JinfmDatabaseHelper(Context context, String name, 
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * The first call opens the database, and later calls reuse it. If a caller closes the
     * connection, isOpen turns false and the next call builds a new helper and reopens the file.
     */
    public static SQLiteDatabase getDatabase(Context context){
        if(database == null || !database.isOpen()){
            // Version 8 is compared with the version stored in the file: a new file goes to
            // onCreate, and a lower stored version, such as 5, goes to onUpgrade with oldVersion
            // 5.
            JinfmDatabaseHelper databaseHelper = new JinfmDatabaseHelper(context, "Jinfm.db", null, 8);
            database = databaseHelper.getWritableDatabase();
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only for a new file, so the tables are created with every column the migrations
        // add. Episode, Episode_2B and Episode_2P share one column layout.
        db.execSQL("CREATE TABLE Episode (user_account TEXT NOT NULL, channel_id INTEGER NOT NULL, episode_id INTEGER NOT NULL, url TEXT NOT NULL, title TEXT NOT NULL, " +
                "titleCN TEXT NOT NULL, timelength INTEGER NOT NULL, published_time TEXT NOT NULL, isfree INTEGER NOT NULL, isdownload INTEGER DEFAULT 0 NOT NULL, is_own_audio INTEGER DEFAULT 0 NOT NULL, " +
                "size LONG DEFAULT 0, home_type TEXT NOT NULL, format INTEGER NOT NULL)");
        
        db.execSQL("CREATE TABLE Episode_2B (user_account TEXT NOT NULL, channel_id INTEGER NOT NULL, episode_id INTEGER NOT NULL, url TEXT NOT NULL, title TEXT NOT NULL, " +
                "titleCN TEXT NOT NULL, timelength INTEGER NOT NULL, published_time TEXT NOT NULL, isfree INTEGER NOT NULL, isdownload INTEGER DEFAULT 0 NOT NULL, is_own_audio INTEGER DEFAULT 0 NOT NULL, " +
                "size LONG DEFAULT 0, home_type TEXT NOT NULL, format INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE Episode_2P (user_account TEXT NOT NULL, channel_id INTEGER NOT NULL, episode_id INTEGER NOT NULL, url TEXT NOT NULL, title TEXT NOT NULL, " +
                "titleCN TEXT NOT NULL, timelength INTEGER NOT NULL, published_time TEXT NOT NULL, isfree INTEGER NOT NULL, isdownload INTEGER DEFAULT 0 NOT NULL, is_own_audio INTEGER DEFAULT 0 NOT NULL, " +
                "size LONG DEFAULT 0, home_type TEXT NOT NULL, format INTEGER NOT NULL)");

        // RecentList already includes home_type, isFree, format and author, so a new install needs
        // no upgrade step.
        db.execSQL("CREATE TABLE RecentList (user_account TEXT NOT NULL, channel_id INTEGER NOT NULL, channel_title TEXT NOT NULL, channel_titleCN TEXT NOT NULL, " +
                                       "channel_imgCover TEXT NOT NULL, episode_id INTEGER NOT NULL, episode_title TEXT NOT NULL, episode_titleCN TEXT NOT NULL, " +
                                      "episode_position LONG DEFAULT 0 NOT NULL, episode_timeLength INT DEFAULT 0 NOT NULL, system_time TEXT NOT NULL, home_type TEXT NOT NULL," +
                                      " isFree BOOLEAN DEFAULT 0 NOT NULL, format INTEGER NOT NULL, author TEXT NOT NULL)");
        
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases fall through so every later migration step is applied as well
        switch(oldVersion){
            // Creates RecentList with its full column set. Falling through to the later steps then
            // tries to add columns it already has; those ALTERs throw and are caught and logged,
            // as with oldVersion 1.
            case 1:
                db.execSQL("CREATE TABLE RecentList (user_account TEXT NOT NULL, channel_id INTEGER NOT NULL, channel_title TEXT NOT NULL, channel_titleCN TEXT NOT NULL, " +
                                           "channel_imgCover TEXT NOT NULL, episode_id INTEGER NOT NULL, episode_title TEXT NOT NULL, episode_titleCN TEXT NOT NULL, " +
                                          "episode_position LONG DEFAULT 0 NOT NULL, episode_timeLength INT DEFAULT 0 NOT NULL, system_time TEXT NOT NULL, home_type TEXT NOT NULL," +
                                          " isFree BOOLEAN DEFAULT 0 NOT NULL, format INTEGER NOT NULL, author TEXT NOT NULL)");
            case 2:
                // SQLite rejects adding a column that exists, and catching that lets the switch
                // continue to the next case. Existing rows get home_type -1.
                try {
                    db.execSQL("ALTER TABLE RecentList ADD home_type INTEGER DEFAULT -1 NOT NULL");
                } catch (Exception e) {
                    Log.i("ADD COLUMN HOMETYPE","The Column already exists");
                }
            case 3:
                try {
                    db.execSQL("ALTER TABLE Episode ADD is_own_audio BOOLEAN DEFAULT 0 NOT NULL");
                } catch (Exception e) {
                    Log.i("ADD COLUMN ISOWNAUDIO","The Column already exists");
                }
            case 4:
                try {
                    // IF EXISTS means a missing Product table causes no error.
                    db.execSQL("DROP TABLE IF EXISTS Product");
                } catch (Exception e) {
                    Log.i("Delete Table","Delete Product Table");
                }
            case 5:
                try {
                    db.execSQL("ALTER TABLE RecentList ADD isFree BOOLEAN DEFAULT 0 NOT NULL");
                } catch (Exception e) {
                    Log.i("ADD COLUMN ISFREE","The Column already exists");
                }
                try {
                    // These statements run in order inside one try, so the first one that throws
                    // skips the rest, including creating Episode_2B and Episode_2P.
                    db.execSQL("ALTER TABLE Episode ADD size LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Episode ADD home_type  INTEGER DEFAULT -1 NOT NULL");
                    db.execSQL("CREATE TABLE Episode_2B (user_account TEXT NOT NULL, channel_id INTEGER NOT NULL, episode_id INTEGER NOT NULL, url TEXT NOT NULL, title TEXT NOT NULL, " +
                            "titleCN TEXT NOT NULL, timelength INTEGER NOT NULL, published_time TEXT NOT NULL, isfree INTEGER NOT NULL, isdownload INTEGER DEFAULT 0 NOT NULL, is_own_audio INTEGER DEFAULT 0 NOT NULL, " +
                            "size LONG DEFAULT 0, home_type TEXT NOT NULL, format INTEGER NOT NULL)");
                    db.execSQL("CREATE TABLE Episode_2P (user_account TEXT NOT NULL, channel_id INTEGER NOT NULL, episode_id INTEGER NOT NULL, url TEXT NOT NULL, title TEXT NOT NULL, " +
                            "titleCN TEXT NOT NULL, timelength INTEGER NOT NULL, published_time TEXT NOT NULL, isfree INTEGER NOT NULL, isdownload INTEGER DEFAULT 0 NOT NULL, is_own_audio INTEGER DEFAULT 0 NOT NULL, " +
                            "size LONG DEFAULT 0, home_type TEXT NOT NULL, format INTEGER NOT NULL)");
                } catch (Exception e) {
                    Log.i("ADD COLUMN","The Column SIZE or HOMETYPE already exists");
                }
            case 6:
                try {
                    // Adding a NOT NULL column needs a non-null default, so existing rows get
                    // format 1. If one ALTER throws, the tables after it in this block do not get
                    // the column.
                    db.execSQL("ALTER TABLE Episode ADD format INTEGER DEFAULT 1 NOT NULL");
                    db.execSQL("ALTER TABLE Episode_2B ADD format INTEGER DEFAULT 1 NOT NULL");
                    db.execSQL("ALTER TABLE Episode_2P ADD format INTEGER DEFAULT 1 NOT NULL");
                    db.execSQL("ALTER TABLE RecentList ADD format INTEGER DEFAULT 1 NOT NULL");
                } catch (Exception e) {
                    Log.i("ADD COLUMN FORMAT","The Column already exists");
                }
            case 7:
                try {
                    // The empty-string default fills author for existing rows, because SQLite
                    // refuses a NOT NULL column added without a default.
                    db.execSQL("ALTER TABLE RecentList ADD author TEXT DEFAULT '' NOT NULL");
                } catch (Exception e) {
                    Log.i("ADD COLUMN AUTHOR","The Column already exists");
                }
        }
    }
}
