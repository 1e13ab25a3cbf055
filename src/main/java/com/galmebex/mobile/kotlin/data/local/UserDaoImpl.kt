/*
 * Maps MemberUser objects to rows of the SQLite User table and back, on top of Room. Three
 * statement adapters carry the whole-entity insert, delete and update; they are built once in
 * init, held in fields and reused on every call. The single-column updates and the two lookups
 * prepare their own SQL on each call. Every method runs synchronously through performBlocking on
 * the shared RoomDatabase: writes run as non-read-only transactions, and reads run read-only
 * without one. Rows are keyed by uid, matched exactly by the delete and update adapters but with
 * LIKE by the hand-written queries; the table is written as both `User` and user, which SQLite
 * treats as one table because identifiers ignore case.
 */
package com.galmebex.mobile.kotlin.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import dao.UserDao
import app.member.MemberUser
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class UserDaoImpl(
  __db: RoomDatabase,
) : UserDao {
  /**
   * The database whose connections every method borrows through performBlocking.
   */
  private val __db: RoomDatabase

  /**
   * Reused for every insertUser call; its bind must fill placeholders in exactly the column order
   * of its query.
   */
  private val __insertionAdapterOfUser: EntityInsertAdapter<MemberUser>

  private val __deletionAdapterOfUser: EntityDeleteOrUpdateAdapter<MemberUser>

  private val __updateAdapterOfUser: EntityDeleteOrUpdateAdapter<MemberUser>

  init {
    this.__db = __db
    // The query lists 16 columns, and bind fills placeholders 1 to 16 in that same order, so
    // adding or moving a column means editing both together. OR ABORT makes any constraint
    // conflict abort this statement and surface as an exception from insertUser.
    this.__insertionAdapterOfUser = object : EntityInsertAdapter<MemberUser>() {
      override fun createQuery(): String = "INSERT OR ABORT INTO `User` (`uid`,`source_id`,`type`,`account`,`nickname`,`avatar`,`idToken`,`tokenTimeStamp`,`email`,`points`,`um2`,`cookie`,`udnAccount`,`udnEmail`,`udnTapFrom`,`bindType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: MemberUser) {
        // uid is bound without a null check, unlike the nullable fields below, so the entity must
        // hold a value here.
        statement.bindText(1, entity.uid)
        val _tmpSourceId: String? = entity.sourceId
        if (_tmpSourceId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpSourceId)
        }
        // type and points are non-null Ints widened to Long for binding, so each always gets a
        // value and never NULL.
        statement.bindLong(3, entity.type.toLong())
        val _tmpAccount: String? = entity.account
        if (_tmpAccount == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpAccount)
        }
        val _tmpNickname: String? = entity.nickname
        if (_tmpNickname == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpNickname)
        }
        val _tmpAvatar: String? = entity.avatar
        if (_tmpAvatar == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpAvatar)
        }
        val _tmpIdToken: String? = entity.idToken
        if (_tmpIdToken == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpIdToken)
        }
        // A null timestamp is stored as SQL NULL rather than a number, so getUserById reads it
        // back as null.
        val _tmpTokenTimeStamp: Long? = entity.tokenTimeStamp
        if (_tmpTokenTimeStamp == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpTokenTimeStamp)
        }
        val _tmpEmail: String? = entity.email
        if (_tmpEmail == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpEmail)
        }
        statement.bindLong(10, entity.points.toLong())
        val _tmpUm2: String? = entity.um2
        if (_tmpUm2 == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpUm2)
        }
        val _tmpCookie: String? = entity.cookie
        if (_tmpCookie == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpCookie)
        }
        val _tmpUdnAccount: String? = entity.udnAccount
        if (_tmpUdnAccount == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpUdnAccount)
        }
        val _tmpUdnEmail: String? = entity.udnEmail
        if (_tmpUdnEmail == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpUdnEmail)
        }
        val _tmpUdnTapFrom: String? = entity.udnTapFrom
        if (_tmpUdnTapFrom == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpUdnTapFrom)
        }
        val _tmpBindType: Int? = entity.bindType
        if (_tmpBindType == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpBindType.toLong())
        }
      }
    }
    // Deletes by exact uid equality, not LIKE, and reads only uid from the entity; an entity whose
    // uid matches no row deletes nothing and raises no error.
    this.__deletionAdapterOfUser = object : EntityDeleteOrUpdateAdapter<MemberUser>() {
      override fun createQuery(): String = "DELETE FROM `User` WHERE `uid` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: MemberUser) {
        statement.bindText(1, entity.uid)
      }
    }
    this.__updateAdapterOfUser = object : EntityDeleteOrUpdateAdapter<MemberUser>() {
      // Has 16 SET placeholders plus a 17th for the WHERE key. Because uid is both set and matched
      // from the same entity.uid, this statement rewrites the row's own uid with the same value.
      // An entity whose uid has no row updates nothing.
      override fun createQuery(): String = "UPDATE OR ABORT `User` SET `uid` = ?,`source_id` = ?,`type` = ?,`account` = ?,`nickname` = ?,`avatar` = ?,`idToken` = ?,`tokenTimeStamp` = ?,`email` = ?,`points` = ?,`um2` = ?,`cookie` = ?,`udnAccount` = ?,`udnEmail` = ?,`udnTapFrom` = ?,`bindType` = ? WHERE `uid` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: MemberUser) {
        statement.bindText(1, entity.uid)
        val _tmpSourceId: String? = entity.sourceId
        if (_tmpSourceId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpSourceId)
        }
        statement.bindLong(3, entity.type.toLong())
        val _tmpAccount: String? = entity.account
        if (_tmpAccount == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpAccount)
        }
        val _tmpNickname: String? = entity.nickname
        if (_tmpNickname == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpNickname)
        }
        val _tmpAvatar: String? = entity.avatar
        if (_tmpAvatar == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpAvatar)
        }
        val _tmpIdToken: String? = entity.idToken
        if (_tmpIdToken == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpIdToken)
        }
        val _tmpTokenTimeStamp: Long? = entity.tokenTimeStamp
        if (_tmpTokenTimeStamp == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpTokenTimeStamp)
        }
        val _tmpEmail: String? = entity.email
        if (_tmpEmail == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpEmail)
        }
        statement.bindLong(10, entity.points.toLong())
        val _tmpUm2: String? = entity.um2
        if (_tmpUm2 == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpUm2)
        }
        val _tmpCookie: String? = entity.cookie
        if (_tmpCookie == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpCookie)
        }
        val _tmpUdnAccount: String? = entity.udnAccount
        if (_tmpUdnAccount == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpUdnAccount)
        }
        val _tmpUdnEmail: String? = entity.udnEmail
        if (_tmpUdnEmail == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpUdnEmail)
        }
        val _tmpUdnTapFrom: String? = entity.udnTapFrom
        if (_tmpUdnTapFrom == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpUdnTapFrom)
        }
        val _tmpBindType: Int? = entity.bindType
        if (_tmpBindType == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpBindType.toLong())
        }
        // Placeholder 17 is the WHERE uid = ?, filled again from entity.uid so the row is found by
        // the uid it already has.
        statement.bindText(17, entity.uid)
      }
    }
  }

  public override fun insertUser(user: MemberUser): Unit {
    // The flags are isReadOnly = false and inTransaction = true, so the insert runs on a writer
    // connection inside a transaction that rolls back if the adapter throws.
    performBlocking(__db, false, true) { _connection ->
      __insertionAdapterOfUser.insert(_connection, user)
    }
  }

  public override fun deleteUser(user: MemberUser): Unit {
    // handle returns the number of rows affected, which is dropped here, so callers cannot tell
    // whether a row was removed.
    performBlocking(__db, false, true) { _connection ->
      __deletionAdapterOfUser.handle(_connection, user)
    }
  }

  public override fun updateUser(user: MemberUser): Unit {
    // As with deleteUser, the affected-row count from handle is discarded.
    performBlocking(__db, false, true) { _connection ->
      __updateAdapterOfUser.handle(_connection, user)
    }
  }

  public override fun countUsers(id: String): Int {
    // Runs read-only without a transaction; performBlocking hands back the lambda's last value,
    // which is cast to Int below.
    val _result: Any = performBlocking(__db, true, false) { _connection ->
      val _sql: String = "SELECT COUNT(*) FROM user WHERE uid LIKE ? ORDER BY uid DESC LIMIT 1"
      // LIKE lets % and _ in id act as wildcards, and in SQLite's default it matches ASCII letters
      // regardless of case, so an id of ab% counts rows with uid AB1 and ab2. COUNT(*) without
      // GROUP BY yields a single row, so LIMIT 1 still returns the count of all matches.
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _result: Int
        // An aggregate query returns its one row even when nothing matches, giving 0 through
        // getLong; the else branch covers the case where step finds no row at all.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when binding or stepping throws.
        _stmt.close()
      }
    }
    return _result as Int
  }

  public override fun updateIdToken(uId: String, idToken: String): Unit {
    performBlocking(__db, false, true) { _connection ->
      val _sql: String = "UPDATE user SET idToken = ? WHERE uid LIKE ?"
      // Placeholder 1 takes the new value and placeholder 2 the uid pattern. Because of LIKE, a
      // uId containing % or _ can update several rows. A uId that matches no row changes nothing
      // and raises no error.
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, idToken)
        _argIndex = 2
        _stmt.bindText(_argIndex, uId)
        // step runs the UPDATE to completion; its boolean is ignored because an UPDATE returns no
        // rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun updatePoints(uId: String, points: Int): Unit {
    performBlocking(__db, false, true) { _connection ->
      val _sql: String = "UPDATE user SET points = ? WHERE uid LIKE ?"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // points is widened to Long for binding, so any Int, including a negative one, is stored
        // as given.
        _stmt.bindLong(_argIndex, points.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, uId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun updateTokenTimeStamp(uId: String, timeStamp: Long): Unit {
    performBlocking(__db, false, true) { _connection ->
      val _sql: String = "UPDATE user SET tokenTimeStamp = ? WHERE uid LIKE ?"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // timeStamp is a non-null Long, so this path cannot write NULL, whereas updateUser can
        // when the entity's tokenTimeStamp is null.
        _stmt.bindLong(_argIndex, timeStamp)
        _argIndex = 2
        _stmt.bindText(_argIndex, uId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun updateNickname(uId: String, nickName: String): Unit {
    performBlocking(__db, false, true) { _connection ->
      val _sql: String = "UPDATE user SET nickname = ? WHERE uid LIKE ?"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // nickName is non-null, so this path cannot clear the column to NULL the way updateUser
        // with a null nickname does.
        _stmt.bindText(_argIndex, nickName)
        _argIndex = 2
        _stmt.bindText(_argIndex, uId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun updateAvatar(uId: String, avatar: String): Unit {
    performBlocking(__db, false, true) { _connection ->
      val _sql: String = "UPDATE user SET avatar = ? WHERE uid LIKE ?"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Only the avatar column of matching rows changes; every other column keeps its stored
        // value.
        _stmt.bindText(_argIndex, avatar)
        _argIndex = 2
        _stmt.bindText(_argIndex, uId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getUserById(id: String): MemberUser? {
    // Read-only access without a transaction; the result is null when no row matches.
    val _result: Any? = performBlocking(__db, true, false) { _connection ->
      val _sql: String = "SELECT * FROM user WHERE uid LIKE ? LIMIT 1"
      // LIMIT 1 without ORDER BY returns a single matching row. If the LIKE pattern matches
      // several rows, SQLite decides which one comes back.
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // Column positions are looked up by name from the SELECT * result before stepping, so the
        // code does not depend on column order. A column missing from the table throws here.
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "source_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfAccount: Int = getColumnIndexOrThrow(_stmt, "account")
        val _columnIndexOfNickname: Int = getColumnIndexOrThrow(_stmt, "nickname")
        val _columnIndexOfAvatar: Int = getColumnIndexOrThrow(_stmt, "avatar")
        val _columnIndexOfIdToken: Int = getColumnIndexOrThrow(_stmt, "idToken")
        val _columnIndexOfTokenTimeStamp: Int = getColumnIndexOrThrow(_stmt, "tokenTimeStamp")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPoints: Int = getColumnIndexOrThrow(_stmt, "points")
        val _columnIndexOfUm2: Int = getColumnIndexOrThrow(_stmt, "um2")
        val _columnIndexOfCookie: Int = getColumnIndexOrThrow(_stmt, "cookie")
        val _columnIndexOfUdnAccount: Int = getColumnIndexOrThrow(_stmt, "udnAccount")
        val _columnIndexOfUdnEmail: Int = getColumnIndexOrThrow(_stmt, "udnEmail")
        val _columnIndexOfUdnTapFrom: Int = getColumnIndexOrThrow(_stmt, "udnTapFrom")
        val _columnIndexOfBindType: Int = getColumnIndexOrThrow(_stmt, "bindType")
        val _result: MemberUser?
        if (_stmt.step()) {
          val _tmpMemberUser: MemberUser
          // The entity is built with its no-argument constructor and filled field by field, so
          // MemberUser must keep that constructor and settable properties.
          _tmpMemberUser = MemberUser()
          // uid is read without an isNull check, matching the insert, which always binds it as
          // text.
          _tmpMemberUser.uid = _stmt.getText(_columnIndexOfUid)
          // Each nullable column is tested with isNull first, so a stored SQL NULL maps back to
          // Kotlin null, mirroring the bindNull calls in the adapters.
          if (_stmt.isNull(_columnIndexOfSourceId)) {
            _tmpMemberUser.sourceId = null
          } else {
            _tmpMemberUser.sourceId = _stmt.getText(_columnIndexOfSourceId)
          }
          // Read as Long and narrowed with toInt, so a stored value outside the Int range would
          // wrap, for example 2147483648 becomes -2147483648.
          _tmpMemberUser.type = _stmt.getLong(_columnIndexOfType).toInt()
          if (_stmt.isNull(_columnIndexOfAccount)) {
            _tmpMemberUser.account = null
          } else {
            _tmpMemberUser.account = _stmt.getText(_columnIndexOfAccount)
          }
          if (_stmt.isNull(_columnIndexOfNickname)) {
            _tmpMemberUser.nickname = null
          } else {
            _tmpMemberUser.nickname = _stmt.getText(_columnIndexOfNickname)
          }
          if (_stmt.isNull(_columnIndexOfAvatar)) {
            _tmpMemberUser.avatar = null
          } else {
            _tmpMemberUser.avatar = _stmt.getText(_columnIndexOfAvatar)
          }
          if (_stmt.isNull(_columnIndexOfIdToken)) {
            _tmpMemberUser.idToken = null
          } else {
            _tmpMemberUser.idToken = _stmt.getText(_columnIndexOfIdToken)
          }
          if (_stmt.isNull(_columnIndexOfTokenTimeStamp)) {
            _tmpMemberUser.tokenTimeStamp = null
          } else {
            _tmpMemberUser.tokenTimeStamp = _stmt.getLong(_columnIndexOfTokenTimeStamp)
          }
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpMemberUser.email = null
          } else {
            _tmpMemberUser.email = _stmt.getText(_columnIndexOfEmail)
          }
          _tmpMemberUser.points = _stmt.getLong(_columnIndexOfPoints).toInt()
          if (_stmt.isNull(_columnIndexOfUm2)) {
            _tmpMemberUser.um2 = null
          } else {
            _tmpMemberUser.um2 = _stmt.getText(_columnIndexOfUm2)
          }
          if (_stmt.isNull(_columnIndexOfCookie)) {
            _tmpMemberUser.cookie = null
          } else {
            _tmpMemberUser.cookie = _stmt.getText(_columnIndexOfCookie)
          }
          if (_stmt.isNull(_columnIndexOfUdnAccount)) {
            _tmpMemberUser.udnAccount = null
          } else {
            _tmpMemberUser.udnAccount = _stmt.getText(_columnIndexOfUdnAccount)
          }
          if (_stmt.isNull(_columnIndexOfUdnEmail)) {
            _tmpMemberUser.udnEmail = null
          } else {
            _tmpMemberUser.udnEmail = _stmt.getText(_columnIndexOfUdnEmail)
          }
          if (_stmt.isNull(_columnIndexOfUdnTapFrom)) {
            _tmpMemberUser.udnTapFrom = null
          } else {
            _tmpMemberUser.udnTapFrom = _stmt.getText(_columnIndexOfUdnTapFrom)
          }
          if (_stmt.isNull(_columnIndexOfBindType)) {
            _tmpMemberUser.bindType = null
          } else {
            _tmpMemberUser.bindType = _stmt.getLong(_columnIndexOfBindType).toInt()
          }
          _result = _tmpMemberUser
        } else {
          // When no row matches, the result is null, so callers must handle a missing user.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
    // Casts the Any? returned by performBlocking back to the nullable entity.
    return _result as MemberUser?
  }

  public companion object {
    /**
     * Returns an empty list because every MemberUser field mapped above is a String, Int or Long
     * that binds directly, so no type converter is involved.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
