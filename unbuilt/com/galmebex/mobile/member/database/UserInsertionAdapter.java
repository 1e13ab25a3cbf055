/*
 * Supplies Room's insert adapter for User, which writes all nine columns in one INSERT OR ABORT.
 * The DAO calls it inside its own transaction.
 */
package com.galmebex.mobile.member.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

class UserInsertionAdapter extends EntityInsertionAdapter<User> {
  final UserDataAccessObject_Impl dao;

  UserInsertionAdapter(UserDataAccessObject_Impl dao, RoomDatabase __db) {
    super(__db);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    // OR ABORT makes a constraint violation throw and undo this statement. The column order here
    // fixes bind indexes 1 to 9 below, so columns and binds must change together.
    return "INSERT OR ABORT INTO `User`(`uid`,`source_id`,`type`,`account`,`nickname`,`avatar`,`idToken`,`email`,`points`) VALUES (?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, User value) {
    // Each String getter is bound as SQL NULL when it returns null and as text otherwise, so null
    // fields are stored as NULL, not as empty text.
    if (value.getUid() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.getUid());
    }
    if (value.getSource_id() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getSource_id());
    }
    // type and points come from int getters, so they are always bound with bindLong and never as
    // NULL.
    stmt.bindLong(3, value.getType());
    if (value.getAccount() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getAccount());
    }
    if (value.getNickname() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getNickname());
    }
    if (value.getAvatar() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getAvatar());
    }
    if (value.getIdToken() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getIdToken());
    }
    if (value.getEmail() == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, value.getEmail());
    }
    // Index 9 is points, the last column in the insert list.
    stmt.bindLong(9, value.getPoints());
  }
}
