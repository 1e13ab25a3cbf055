/*
 * Supplies Room's delete adapter for User, which removes the row whose uid equals the given user's
 * uid.
 */
package com.galmebex.mobile.member.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.RoomDatabase;

class UserDeletionAdapter extends EntityDeletionOrUpdateAdapter<User> {
  final UserDataAccessObject_Impl dao;

  UserDeletionAdapter(UserDataAccessObject_Impl dao, RoomDatabase __db) {
    super(__db);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    return "DELETE FROM `User` WHERE `uid` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, User value) {
    // Only uid is bound, and every other field is ignored. Unlike the DAO's LIKE queries this uses
    // =, so a null uid binds NULL and deletes nothing.
    if (value.getUid() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.getUid());
    }
  }
}
