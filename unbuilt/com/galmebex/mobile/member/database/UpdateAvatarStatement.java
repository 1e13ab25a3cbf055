/*
 * Holds the reusable UPDATE that replaces the avatar of rows whose uid matches. The DAO binds the
 * avatar as parameter 1 and the uid as parameter 2.
 */
package com.galmebex.mobile.member.database;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

class UpdateAvatarStatement extends SharedSQLiteStatement {
  final UserDataAccessObject_Impl dao;

  UpdateAvatarStatement(UserDataAccessObject_Impl dao, RoomDatabase __db) {
    super(__db);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    // Uses LIKE on uid, the same as the DAO's other uid queries.
    String _query = "UPDATE user SET avatar = ? WHERE uid LIKE ?";
    return _query;
  }
}
