/*
 * Carries out each user DAO operation against the RoomDatabase passed to the constructor. Insert,
 * delete and the four updates each run inside a transaction that is marked successful only after
 * the statement has run, so an exception rolls it back. Each update borrows its own shared UPDATE
 * statement and returns it in finally. Reads acquire a pooled query, copy each cursor row onto a
 * User field by field, then close the cursor and release the query. Every uid parameter is
 * compared with LIKE; only delete, through its adapter, uses equality.
 */
package com.galmebex.mobile.member.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class UserDataAccessObject_Impl implements UserDataAccessObject {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter __insertionAdapterOfUser;
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUser;
  /**
   * There is one shared statement per update method. Each must be acquired before a single use and
   * released after it, as the update methods do.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateIdToken;
  private final SharedSQLiteStatement __preparedStmtOfUpdateNickname;
  private final SharedSQLiteStatement __preparedStmtOfUpdateAvatar;
  private final SharedSQLiteStatement __preparedStmtOfUpdatePoints;
  /**
   * Builds both adapters and all four shared statements up front, all against the same database,
   * so later calls only bind values and execute.
   */
  public UserDataAccessObject_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new UserInsertionAdapter(this, __db);
    this.__deletionAdapterOfUser = new UserDeletionAdapter(this, __db);
    this.__preparedStmtOfUpdateIdToken = new UpdateIdTokenStatement(this, __db);
    this.__preparedStmtOfUpdateNickname = new UpdateNicknameStatement(this, __db);
    this.__preparedStmtOfUpdateAvatar = new UpdateAvatarStatement(this, __db);
    this.__preparedStmtOfUpdatePoints = new UpdatePointsStatement(this, __db);
  }

  @Override
  public void insertUser(User user) {
    // Wraps the insert so that if the adapter throws, for example when INSERT OR ABORT hits a
    // constraint, the transaction ends without being marked successful and is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction never stays open. It commits only if
      // setTransactionSuccessful was reached.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUser(User user) {
    __db.beginTransaction();
    try {
      // handle binds the user's uid and runs DELETE … WHERE uid = ?. The deleted-row count is not
      // used, so deleting an absent user ends normally and changes nothing.
      __deletionAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateIdToken(String uId, String id_token) {
    // The statement is acquired before the transaction begins and released in finally only after
    // the transaction ends, so it is returned even when binding or execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIdToken.acquire();
    __db.beginTransaction();
    try {
      // Parameter 1 is the new value and parameter 2 is the uid, matching the order of the ? marks
      // in the UPDATE text.
      int _argIndex = 1;
      // A null token is bound as SQL NULL, which clears the column.
      if (id_token == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id_token);
      }
      _argIndex = 2;
      // A null uid turns the WHERE clause into uid LIKE NULL, which is never true, so no row
      // changes.
      if (uId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, uId);
      }
      // uid is matched with LIKE, so % and _ in uId act as pattern characters, and SQLite's LIKE
      // ignores ASCII case. The affected-row count is not used, so a uid with no match changes
      // nothing and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateIdToken.release(_stmt);
    }
  }

  @Override
  public void updateNickname(String uId, String nickName) {
    // Follows the same order as updateIdToken: acquire, begin, bind nickName then uId, execute,
    // end, release.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNickname.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null nickname is stored as NULL.
      if (nickName == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, nickName);
      }
      _argIndex = 2;
      if (uId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, uId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateNickname.release(_stmt);
    }
  }

  @Override
  public void updateAvatar(String uId, String avatar_string) {
    // Follows the same order as updateIdToken: acquire, begin, bind avatar_string then uId,
    // execute, end, release.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAvatar.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null avatar is stored as NULL.
      if (avatar_string == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, avatar_string);
      }
      _argIndex = 2;
      if (uId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, uId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAvatar.release(_stmt);
    }
  }

  @Override
  public void updatePoints(String uId, int user_points) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePoints.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // points is a primitive int, so it has no null branch. bindLong widens it, so 250 binds as
      // 250L.
      _stmt.bindLong(_argIndex, user_points);
      _argIndex = 2;
      if (uId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, uId);
      }
      // As in the other updates, a uid with no match changes nothing and the transaction still
      // commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePoints.release(_stmt);
    }
  }

  @Override
  public List<User> getAll() {
    final String _sql = "SELECT * FROM user";
    // Takes a pooled query with zero bind arguments. It must be released only after the cursor is
    // closed, as the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if the result lacks any of the nine columns.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfSourceId = _cursor.getColumnIndexOrThrow("source_id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAccount = _cursor.getColumnIndexOrThrow("account");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
      final int _cursorIndexOfIdToken = _cursor.getColumnIndexOrThrow("idToken");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfPoints = _cursor.getColumnIndexOrThrow("points");
      // The list is presized to the row count. An empty table yields an empty list, not null.
      final List<User> _result = new ArrayList<User>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final User _item;
        _item = new User();
        final String _tmpUid;
        // String columns are copied as-is, so a NULL column leaves the matching User field null.
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpSource_id;
        _tmpSource_id = _cursor.getString(_cursorIndexOfSourceId);
        _item.setSource_id(_tmpSource_id);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpAccount;
        _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
        _item.setAccount(_tmpAccount);
        final String _tmpNickname;
        _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        _item.setNickname(_tmpNickname);
        final String _tmpAvatar;
        _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
        _item.setAvatar(_tmpAvatar);
        final String _tmpIdToken;
        _tmpIdToken = _cursor.getString(_cursorIndexOfIdToken);
        _item.setIdToken(_tmpIdToken);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _item.setEmail(_tmpEmail);
        final int _tmpPoints;
        _tmpPoints = _cursor.getInt(_cursorIndexOfPoints);
        _item.setPoints(_tmpPoints);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, both in finally, so they are freed even
      // if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public User findById(String id) {
    // LIMIT 1 keeps only the first matching row. With no ORDER BY, which row comes first among
    // several LIKE matches is not fixed.
    final String _sql = "SELECT * FROM user WHERE uid LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, so uid LIKE NULL matches nothing and the method returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfSourceId = _cursor.getColumnIndexOrThrow("source_id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAccount = _cursor.getColumnIndexOrThrow("account");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
      final int _cursorIndexOfIdToken = _cursor.getColumnIndexOrThrow("idToken");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfPoints = _cursor.getColumnIndexOrThrow("points");
      final User _result;
      // moveToFirst is false for an empty result, which is the not-found case and is reported as
      // null.
      if(_cursor.moveToFirst()) {
        _result = new User();
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final String _tmpSource_id;
        _tmpSource_id = _cursor.getString(_cursorIndexOfSourceId);
        _result.setSource_id(_tmpSource_id);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        final String _tmpAccount;
        _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
        _result.setAccount(_tmpAccount);
        final String _tmpNickname;
        _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        _result.setNickname(_tmpNickname);
        final String _tmpAvatar;
        _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
        _result.setAvatar(_tmpAvatar);
        final String _tmpIdToken;
        _tmpIdToken = _cursor.getString(_cursorIndexOfIdToken);
        _result.setIdToken(_tmpIdToken);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _result.setEmail(_tmpEmail);
        final int _tmpPoints;
        _tmpPoints = _cursor.getInt(_cursorIndexOfPoints);
        _result.setPoints(_tmpPoints);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int isUserExist(String id) {
    // COUNT(*) returns exactly one row, so the result is the number of uids matching the pattern:
    // 2 when two rows match, 0 when none do.
    final String _sql = "SELECT COUNT(*) FROM user WHERE uid LIKE ? ORDER BY uid DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // The count row should always be present. The else branch falls back to 0.
      if(_cursor.moveToFirst()) {
        // Column 0 is the COUNT(*) value, so no lookup by name is needed.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Closes the cursor and releases the pooled query even if reading the count throws.
      _cursor.close();
      _statement.release();
    }
  }
}
