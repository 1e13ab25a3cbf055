/*
 * Keeps a local SQLite table of web member login records keyed by account. Two upsert methods look
 * up the account and turn a null or "000" status into "200". They encrypt um2 and cookies through
 * SecretHelper, then update the existing row or insert a new one. getMemberData first deletes
 * every row for any other account and then returns a cursor over what is left, so reading switches
 * the table to a single account. The MemberEntry constants name the table and columns used by the
 * schema string and by every query.
 */
package com.galmebex.tools.snslogin.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.galmebex.tools.snslogin.utils.SecretHelper;

/**
 * The database is opened, created or upgraded by SQLiteOpenHelper on the first getWritableDatabase
 * or getReadableDatabase call, not in the constructor.
 */
public class WebMemberDBHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 4;
    /**
     * Changing this name makes the helper open a different, empty database file.
     */
    private static final String DATABASE_NAME = "web_member.db";

    /**
     * Account is the primary key, so only one row can exist per exact account value. All 14
     * MemberEntry columns appear here, so a new column must be added both here and in onUpgrade.
     */
    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + MemberEntry.TABLE_NAME + " ("
            + MemberEntry.COLUMN_NAME_ACCOUNT + " varchar(30) PRIMARY KEY," + MemberEntry.COLUMN_NAME_EMAIL + " varchar(50),"
            + MemberEntry.COLUMN_NAME_ACTIVE_SERVICE + " varchar(10)," + MemberEntry.COLUMN_NAME_TOKEN_BUSINESS + " varchar(50)," + MemberEntry.COLUMN_NAME_UID + " varchar(50)," + MemberEntry.COLUMN_NAME_BINDING_MEMBER + " varchar(10)," + MemberEntry.COLUMN_NAME_APP_ID + " varchar(50)," + MemberEntry.COLUMN_NAME_COOKIES + " TEXT ," +MemberEntry.COLUMN_NAME_AVATAR + " TEXT ," +
            MemberEntry.COLUMN_NAME_NAME + " TEXT ," + MemberEntry.COLUMN_NAME_STATUS + " TEXT ," + MemberEntry.COLUMN_NAME_MESSAGE + " TEXT ," + MemberEntry.COLUMN_NAME_FROM + " TEXT ," + MemberEntry.COLUMN_NAME_UM2 + "  varchar(100)" + ");";

    /**
     * Used by onUpgrade's fallback branch; IF EXISTS lets it run even if the table was never
     * created.
     */
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + MemberEntry.TABLE_NAME;

    /**
     * Kept so encryptValue can build a SecretHelper.
     */
    public Context context;

    public WebMemberDBHelper(Context context) {
        // Passing null uses the default cursor factory. SQLiteOpenHelper compares the version
        // passed here with the file's version to choose between onCreate and onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Runs when the file has no schema yet, and also from onUpgrade after the table is dropped.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * Example: a version 3 file opened with target 4 takes the first branch and gains status,
     * messaage and member_from while keeping its rows. Because the check only looks at the target,
     * a version 1 or 2 file also takes that branch. Only a target other than 4 drops and recreates
     * the table, and that loses every stored row.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading to version 4 adds the new columns; any other change recreates the table
        if (newVersion == 4 && newVersion > oldVersion) {
            // Existing rows get NULL in each added column.
            db.execSQL("ALTER TABLE " + MemberEntry.TABLE_NAME + " ADD COLUMN " + MemberEntry.COLUMN_NAME_STATUS + " TEXT");
            db.execSQL("ALTER TABLE " + MemberEntry.TABLE_NAME + " ADD COLUMN " + MemberEntry.COLUMN_NAME_MESSAGE + " TEXT");
            db.execSQL("ALTER TABLE " + MemberEntry.TABLE_NAME + " ADD COLUMN " + MemberEntry.COLUMN_NAME_FROM + " TEXT");
        } else {
            db.execSQL(SQL_DELETE_ENTRIES);
            onCreate(db);
        }
    }

    /**
     * Upserts a social-login record. An update rewrites all 13 non-key columns, so a null argument
     * clears that column. An insert writes the same 13 columns plus account.
     */
    public void insertFacebookUser(String account,String token_business,String uid,String binding_member,String app_id,String cookies,String um2,String active_service,String avatar,String email,String name, String status, String message, String from) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The same selection and arguments serve the existence check and the update, so both touch
        // the same rows. String.valueOf turns a null account into the text "null".
        String selection = MemberEntry.COLUMN_NAME_ACCOUNT+" LIKE ?";
        String[] selectionArgs = { String.valueOf(account) };
        String[] projection = {
                MemberEntry.COLUMN_NAME_ACCOUNT
        };

        // Only the row count of this cursor is used, so the projection asks for the account column
        // alone.
        Cursor cursor = db.query(
                MemberEntry.TABLE_NAME,   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        // for status 000 -> 200
        if (status == null||status.equals("000")) {
            // Example: null or "000" is saved as "200"; any other status is saved unchanged.
            status = "200";
        }

        // encrypt data
        um2 = encryptValue(um2);
        // Encryption runs after the lookup and before either branch, so both the update and the
        // insert store the encrypted form. getMemberData later returns that same encrypted form.
        cookies = encryptValue(cookies);

        // A non-zero count means the account already has a row. The update leaves the key column
        // as it is.
        if (cursor.getCount() != 0) {
            ContentValues values = new ContentValues();
            values.put(MemberEntry.COLUMN_NAME_TOKEN_BUSINESS, token_business);
            values.put(MemberEntry.COLUMN_NAME_UID, uid);
            values.put(MemberEntry.COLUMN_NAME_BINDING_MEMBER, binding_member);
            values.put(MemberEntry.COLUMN_NAME_APP_ID, app_id);
            values.put(MemberEntry.COLUMN_NAME_COOKIES, cookies);
            values.put(MemberEntry.COLUMN_NAME_UM2, um2);
            values.put(MemberEntry.COLUMN_NAME_ACTIVE_SERVICE, active_service);
            values.put(MemberEntry.COLUMN_NAME_AVATAR, avatar);
            values.put(MemberEntry.COLUMN_NAME_EMAIL, email);
            values.put(MemberEntry.COLUMN_NAME_NAME, name);
            values.put(MemberEntry.COLUMN_NAME_STATUS, status);
            values.put(MemberEntry.COLUMN_NAME_MESSAGE, message);
            values.put(MemberEntry.COLUMN_NAME_FROM, from);
            db.update(MemberEntry.TABLE_NAME, values, selection, selectionArgs);
        } else {
            ContentValues values = new ContentValues();
            values.put(MemberEntry.COLUMN_NAME_ACCOUNT, account);
            values.put(MemberEntry.COLUMN_NAME_TOKEN_BUSINESS, token_business);
            values.put(MemberEntry.COLUMN_NAME_UID, uid);
            values.put(MemberEntry.COLUMN_NAME_BINDING_MEMBER, binding_member);
            values.put(MemberEntry.COLUMN_NAME_APP_ID, app_id);
            values.put(MemberEntry.COLUMN_NAME_COOKIES, cookies);
            values.put(MemberEntry.COLUMN_NAME_UM2, um2);
            values.put(MemberEntry.COLUMN_NAME_ACTIVE_SERVICE, active_service);
            values.put(MemberEntry.COLUMN_NAME_AVATAR, avatar);
            values.put(MemberEntry.COLUMN_NAME_EMAIL, email);
            values.put(MemberEntry.COLUMN_NAME_NAME, name);
            values.put(MemberEntry.COLUMN_NAME_STATUS, status);
            values.put(MemberEntry.COLUMN_NAME_MESSAGE, message);
            values.put(MemberEntry.COLUMN_NAME_FROM, from);
            // Insert the new row
            db.insert(MemberEntry.TABLE_NAME, null, values);
        }
        cursor.close();
    }

    /**
     * Upserts a record without the social fields. Only email, active_service, cookies, um2,
     * status, messaage and member_from are written. An update therefore keeps token_business, uid,
     * binding_member, app_id, avatar and name from any earlier insertFacebookUser call, and a new
     * row leaves them NULL.
     */
    public void insertUdnUser(String account, String email, String active_service, String cookies,String um2,String status,String message, String from) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selection = MemberEntry.COLUMN_NAME_ACCOUNT+" LIKE ?";
        String[] selectionArgs = { String.valueOf(account) };
        String[] projection = {
                MemberEntry.COLUMN_NAME_ACCOUNT
        };

        Cursor cursor = db.query(
                MemberEntry.TABLE_NAME,   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        // for status 000 -> 200
        if (status == null||status.equals("000")) {
            // Same rule as in insertFacebookUser: a null or "000" status is saved as "200".
            status = "200";
        }

        // encrypt data
        um2 = encryptValue(um2);
        // Both values are encrypted before either write, as in insertFacebookUser.
        cookies = encryptValue(cookies);

        if (cursor.getCount() != 0) {

            ContentValues values = new ContentValues();
            values.put(MemberEntry.COLUMN_NAME_EMAIL, email);
            values.put(MemberEntry.COLUMN_NAME_ACTIVE_SERVICE, active_service);
            values.put(MemberEntry.COLUMN_NAME_COOKIES, cookies);
            values.put(MemberEntry.COLUMN_NAME_UM2, um2);
            values.put(MemberEntry.COLUMN_NAME_STATUS, status);
            values.put(MemberEntry.COLUMN_NAME_MESSAGE, message);
            values.put(MemberEntry.COLUMN_NAME_FROM, from);

            db.update(MemberEntry.TABLE_NAME, values, selection, selectionArgs);
        } else {
            ContentValues values = new ContentValues();
            values.put(MemberEntry.COLUMN_NAME_ACCOUNT, account);
            values.put(MemberEntry.COLUMN_NAME_EMAIL, email);
            values.put(MemberEntry.COLUMN_NAME_ACTIVE_SERVICE, active_service);
            values.put(MemberEntry.COLUMN_NAME_COOKIES, cookies);
            values.put(MemberEntry.COLUMN_NAME_UM2, um2);
            values.put(MemberEntry.COLUMN_NAME_STATUS, status);
            values.put(MemberEntry.COLUMN_NAME_MESSAGE, message);
            values.put(MemberEntry.COLUMN_NAME_FROM, from);

            // Insert the new row
            db.insert(MemberEntry.TABLE_NAME, null, values);
        }
        cursor.close();
    }

    /**
     * Returns an open cursor that the caller must close. The projection leaves out uid and app_id,
     * so those columns can be written but not read through this method.
     */
    public Cursor getMemberData(String account) {

        // Runs before the query, so calling this with a new account deletes the previous account's
        // row and the cursor can only hold rows for this account.
        deleteNonAccountEntries(account);

        SQLiteDatabase db = this.getReadableDatabase();

        String selection = MemberEntry.COLUMN_NAME_ACCOUNT+" LIKE ?";
        String[] selectionArgs = { String.valueOf(account) };

        // Define a projection that specifies which columns from the database
        // you will actually use in the query
        String[] projection = {
                MemberEntry.COLUMN_NAME_ACCOUNT,
                MemberEntry.COLUMN_NAME_UM2,
                MemberEntry.COLUMN_NAME_COOKIES,
                MemberEntry.COLUMN_NAME_EMAIL,
                MemberEntry.COLUMN_NAME_BINDING_MEMBER,
                MemberEntry.COLUMN_NAME_ACTIVE_SERVICE,
                MemberEntry.COLUMN_NAME_TOKEN_BUSINESS,
                MemberEntry.COLUMN_NAME_AVATAR,
                MemberEntry.COLUMN_NAME_NAME,
                MemberEntry.COLUMN_NAME_STATUS,
                MemberEntry.COLUMN_NAME_MESSAGE,
                MemberEntry.COLUMN_NAME_FROM,
        };

        Cursor cursor = db.query(
                MemberEntry.TABLE_NAME,   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        return cursor;
    }

    /**
     * Deletes every row whose account differs from the argument; on an empty table it changes
     * nothing.
     */
    public void deleteNonAccountEntries(String account) {
        SQLiteDatabase db = this.getWritableDatabase();

        String selection = MemberEntry.COLUMN_NAME_ACCOUNT+" != ?";
        String[] selectionArgs = { String.valueOf(account) };
        db.delete(MemberEntry.TABLE_NAME, selection, selectionArgs);
    }

    /**
     * A null where clause deletes every row, and delete returns the number removed. An already
     * empty table therefore returns false even though the call succeeded.
     */
    public boolean clearMemberData() {
        SQLiteDatabase db = this.getWritableDatabase();
        int result = db.delete(MemberEntry.TABLE_NAME, null,null);
        if(result>0) return true;
        else return false;
    }

    /**
     * Replaces only the first "um2=...;" segment, matching lazily up to the nearest semicolon.
     * Example: "a=1; um2=old; b=2" with um2 "new" gives "a=1; um2=new; b=2". "a=1; um2=old" has no
     * closing semicolon and comes back unchanged. um2 goes into a regex replacement, so a $ or \
     * in it is read as a group reference or escape. A null cookies throws NullPointerException.
     */
    public String replaceCookiesUm2(String cookies, String um2) {
        return cookies.replaceFirst("um2=.*?;","um2="+um2+";");
    }

    /**
     * Each call builds a new SecretHelper from the stored context and calls setEncryptUm2 before
     * encrypt. um2 and cookies both go through this same path.
     */
    public String encryptValue(String value) {

        SecretHelper secretHelper = new SecretHelper(context);

        secretHelper.setEncryptUm2();

        value = secretHelper.encrypt(value);

        return value;
    }

    /**
     * Writes um2 and cookies exactly as given, without encryptValue, to rows matching the account.
     * If no row matches, nothing is inserted.
     */
    public void updateUm2ByAccount(String account,String cookies, String um2) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(MemberEntry.COLUMN_NAME_UM2, um2);

        values.put(MemberEntry.COLUMN_NAME_COOKIES, cookies);

        String selection = MemberEntry.COLUMN_NAME_ACCOUNT+" LIKE ?";
        String[] selectionArgs = { String.valueOf(account) };

        db.update(MemberEntry.TABLE_NAME, values, selection, selectionArgs);
    }

    /* Inner class that defines the table contents */
    public static abstract class MemberEntry implements BaseColumns {
        /**
         * Private, yet the outer class can use it, because Java lets a top-level class reach
         * private members of its nested classes.
         */
        private static final String TABLE_NAME = "member_data";
        public static final String COLUMN_NAME_ACCOUNT = "account";
        public static final String COLUMN_NAME_UM2 = "um2";
        public static final String COLUMN_NAME_COOKIES = "cookies";
        public static final String COLUMN_NAME_EMAIL = "email";
        public static final String COLUMN_NAME_BINDING_MEMBER = "binding_member";
        public static final String COLUMN_NAME_ACTIVE_SERVICE ="active_service";
        public static final String COLUMN_NAME_TOKEN_BUSINESS = "token_business";
        public static final String COLUMN_NAME_UID = "uid";
        public static final String COLUMN_NAME_APP_ID = "app_id";
        public static final String COLUMN_NAME_AVATAR ="avatar";
        public static final String COLUMN_NAME_NAME ="name";
        public static final String COLUMN_NAME_STATUS = "status";
        public static final String COLUMN_NAME_MESSAGE = "messaage";
        /**
         * The column is stored as member_from; a bare from would clash with the SQL keyword in
         * these unquoted statements.
         */
        public static final String COLUMN_NAME_FROM = "member_from";
    }

}
