/*
 * Implements the business-user DAO over the BusinessUser table, turning each call into one SQL
 * statement run through performBlocking on the shared RoomDatabase. Writes run read-write inside a
 * transaction; reads run read-only without one. Rows are matched on bid with LIKE rather than =,
 * and the clear methods blank token and account columns instead of deleting rows. Query results
 * are mapped column by name into BusinessUser objects, and NULL columns become null fields. Every
 * prepared statement is closed in a finally block, so a failing bind or step still releases it.
 */
package com.galmebex.mobile.kotlin.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import dao.BusinessUserDao
import app.member.BusinessUser
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class BusinessUserDaoImpl(
  __db: RoomDatabase,
) : BusinessUserDao {
  /**
   * Database whose connections every method borrows through performBlocking.
   */
  private val __db: RoomDatabase

  /**
   * Insert adapter built once in init; it prepares the INSERT text from createQuery and binds a
   * BusinessUser into it.
   */
  private val __insertAdapterOfBusinessUser: EntityInsertAdapter<BusinessUser>

  private val __deleteAdapterOfBusinessUser: EntityDeleteOrUpdateAdapter<BusinessUser>

  init {
    this.__db = __db
    this.__insertAdapterOfBusinessUser = object : EntityInsertAdapter<BusinessUser>() {
      // INSERT OR ABORT: a second row with an existing bid breaks the primary key, so the insert
      // fails with a constraint error and the stored row is not replaced.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `BusinessUser` (`bid`,`cid`,`uid`,`type`,`idToken`,`tokenTimeStamp`,`libToken`,`account`,`date`) VALUES (?,?,?,?,?,?,?,?,?)"

      // Placeholder positions 1 to 9 follow the column list in the INSERT, so reordering one side
      // without the other writes values into the wrong columns. bid and cid are bound directly
      // because their columns are NOT NULL, while each nullable field binds SQL NULL when absent.
      protected override fun bind(statement: SQLiteStatement, entity: BusinessUser) {
        statement.bindText(1, entity.bid)
        statement.bindText(2, entity.cid)
        val _tmpUid: String? = entity.uid
        if (_tmpUid == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpUid)
        }
        // type is stored as INTEGER, so the Int is widened to Long here and narrowed back with
        // toInt() when read.
        statement.bindLong(4, entity.type.toLong())
        val _tmpIdToken: String? = entity.idToken
        if (_tmpIdToken == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpIdToken)
        }
        val _tmpTokenTimeStamp: Long? = entity.tokenTimeStamp
        if (_tmpTokenTimeStamp == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpTokenTimeStamp)
        }
        val _tmpLibToken: String? = entity.libToken
        if (_tmpLibToken == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpLibToken)
        }
        val _tmpAccount: String? = entity.account
        if (_tmpAccount == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpAccount)
        }
        val _tmpDate: String? = entity.date
        if (_tmpDate == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpDate)
        }
      }
    }
    // Binds only bid, the primary key, so one delete removes at most one row.
    this.__deleteAdapterOfBusinessUser = object : EntityDeleteOrUpdateAdapter<BusinessUser>() {
      protected override fun createQuery(): String = "DELETE FROM `BusinessUser` WHERE `bid` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: BusinessUser) {
        statement.bindText(1, entity.bid)
      }
    }
  }

  /**
   * Sets tokenTimeStamp and uid together on every row whose bid matches bId by LIKE. LIKE ignores
   * ASCII case, and any % or _ in bId acts as a wildcard, so one call may change several rows; no
   * match is not an error.
   */
  public override fun updateTokenTimeStamp(
    bId: String,
    uid: String,
    tokenTimeStamp: Long,
  ): Unit = performBlocking(__db, false, true, { _connection ->
    val _sql: String = "UPDATE businessuser SET tokenTimeStamp = ? , uid = ? WHERE bid LIKE ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, tokenTimeStamp)
      _argIndex = 2
      _stmt.bindText(_argIndex, uid)
      _argIndex = 3
      _stmt.bindText(_argIndex, bId)
      // step() executes the UPDATE; its return value is ignored because an UPDATE yields no result
      // rows.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  })

  /**
   * Runs the prebuilt insert adapter inside a write transaction.
   */
  public override fun insertBusinessUser(businessUser: BusinessUser): Unit =
      performBlocking(__db, false, true, { _connection ->
    __insertAdapterOfBusinessUser.insert(_connection, businessUser)
  })

  /**
   * COUNT(*) always produces exactly one row, so ORDER BY and LIMIT 1 act on that single row and
   * the value is the full number of LIKE matches. For example, with stored bids a1 and A1 and bId
   * a1, the result is 2.
   */
  public override fun countByBid(bId: String): Int = performBlocking(__db, true,
      false, { _connection ->
    val _sql: String = "SELECT COUNT(*) FROM businessuser WHERE bid LIKE ? ORDER BY bid DESC LIMIT 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, bId)
      val _result: Int
      if (_stmt.step()) {
        val _tmp: Int
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
      } else {
        // Fallback for a statement that yields no row; with COUNT(*), step() returns true, so the
        // count branch is the one taken.
        _result = 0
      }
      _result
    } finally {
      _stmt.close()
    }
  })

  /**
   * Changes only idToken and uid of the LIKE-matched rows; every other column keeps its value.
   */
  public override fun updateBusinessUserIdToken(
    bId: String,
    uid: String,
    idToken: String,
  ): Unit = performBlocking(__db, false, true, { _connection ->
    val _sql: String = "UPDATE businessuser SET idToken = ? , uid = ? WHERE bid LIKE ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, idToken)
      _argIndex = 2
      _stmt.bindText(_argIndex, uid)
      _argIndex = 3
      _stmt.bindText(_argIndex, bId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  })

  /**
   * Overwrites idToken, uid, cid, libToken, account and date of matched rows, leaving bid, type
   * and tokenTimeStamp as they are. It never inserts, so a bId with no row changes nothing. Bind
   * order follows the SET list, with bId last at position 7.
   */
  public override fun updateBusinessUser(
    bId: String,
    cId: String,
    uid: String,
    idToken: String,
    libToken: String,
    account: String,
    date: String,
  ): Unit = performBlocking(__db, false, true, { _connection ->
    val _sql: String = "UPDATE businessuser SET idToken = ? , uid = ? , cid = ? , libToken = ?, account = ?, date = ? WHERE bid LIKE ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, idToken)
      _argIndex = 2
      _stmt.bindText(_argIndex, uid)
      _argIndex = 3
      _stmt.bindText(_argIndex, cId)
      _argIndex = 4
      _stmt.bindText(_argIndex, libToken)
      _argIndex = 5
      _stmt.bindText(_argIndex, account)
      _argIndex = 6
      _stmt.bindText(_argIndex, date)
      _argIndex = 7
      _stmt.bindText(_argIndex, bId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  })

  /**
   * Has no WHERE clause, so every row is touched. idToken, libToken and account become empty
   * strings, not NULL, while the rows and their bid, cid, uid, type, tokenTimeStamp and date stay.
   */
  public override fun clearAllBusinessUsers(): Unit =
      performBlocking(__db, false, true, { _connection ->
    val _sql: String = "UPDATE businessuser SET idToken = '', libToken = '', account = ''"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  })

  /**
   * Same blanking as clearAllBusinessUsers, but it also blanks uid and applies only to rows whose
   * bid matches bId by LIKE.
   */
  public override fun clearBusinessUser(bId: String): Unit =
      performBlocking(__db, false, true, { _connection ->
    val _sql: String = "UPDATE businessuser SET uid = '', idToken = '', libToken = '', account = '' WHERE bid LIKE ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, bId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  })

  /**
   * Returns the first LIKE match, or null when there is none. Without ORDER BY, the row returned
   * when several rows match is not fixed.
   */
  public override fun getBusinessUserByBid(bId: String): BusinessUser? =
      performBlocking(__db, true, false, { _connection ->
    val _sql: String = "SELECT * FROM businessuser WHERE bid LIKE ? LIMIT 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, bId)
      // Column positions are looked up by name once, before stepping, so a missing column throws
      // before any row is read and the column order of SELECT * does not matter.
      val _columnIndexOfBid: Int = getColumnIndexOrThrow(_stmt, "bid")
      val _columnIndexOfCid: Int = getColumnIndexOrThrow(_stmt, "cid")
      val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
      val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
      val _columnIndexOfIdToken: Int = getColumnIndexOrThrow(_stmt, "idToken")
      val _columnIndexOfTokenTimeStamp: Int = getColumnIndexOrThrow(_stmt, "tokenTimeStamp")
      val _columnIndexOfLibToken: Int = getColumnIndexOrThrow(_stmt, "libToken")
      val _columnIndexOfAccount: Int = getColumnIndexOrThrow(_stmt, "account")
      val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
      val _result: BusinessUser?
      if (_stmt.step()) {
        val _tmpBid: String
        _tmpBid = _stmt.getText(_columnIndexOfBid)
        val _tmpCid: String
        _tmpCid = _stmt.getText(_columnIndexOfCid)
        val _tmpUid: String?
        if (_stmt.isNull(_columnIndexOfUid)) {
          _tmpUid = null
        } else {
          _tmpUid = _stmt.getText(_columnIndexOfUid)
        }
        val _tmpType: Int
        // type is NOT NULL, so it is read without a null check before being narrowed to Int.
        _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
        val _tmpIdToken: String?
        if (_stmt.isNull(_columnIndexOfIdToken)) {
          _tmpIdToken = null
        } else {
          _tmpIdToken = _stmt.getText(_columnIndexOfIdToken)
        }
        val _tmpTokenTimeStamp: Long?
        if (_stmt.isNull(_columnIndexOfTokenTimeStamp)) {
          _tmpTokenTimeStamp = null
        } else {
          _tmpTokenTimeStamp = _stmt.getLong(_columnIndexOfTokenTimeStamp)
        }
        val _tmpLibToken: String?
        if (_stmt.isNull(_columnIndexOfLibToken)) {
          _tmpLibToken = null
        } else {
          _tmpLibToken = _stmt.getText(_columnIndexOfLibToken)
        }
        val _tmpAccount: String?
        if (_stmt.isNull(_columnIndexOfAccount)) {
          _tmpAccount = null
        } else {
          _tmpAccount = _stmt.getText(_columnIndexOfAccount)
        }
        val _tmpDate: String?
        if (_stmt.isNull(_columnIndexOfDate)) {
          _tmpDate = null
        } else {
          _tmpDate = _stmt.getText(_columnIndexOfDate)
        }
        _result = BusinessUser(bid = _tmpBid, cid = _tmpCid, uid = _tmpUid, type = _tmpType,
            idToken = _tmpIdToken, tokenTimeStamp = _tmpTokenTimeStamp, libToken = _tmpLibToken,
            account = _tmpAccount, date = _tmpDate)
      } else {
        // No row matched bId.
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  })

  /**
   * Maps every row with the same column rules as getBusinessUserByBid; an empty table gives an
   * empty list.
   */
  public override fun getAll(): List<BusinessUser> =
      performBlocking(__db, true, false, { _connection ->
    val _sql: String = "SELECT * FROM businessuser"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _columnIndexOfBid: Int = getColumnIndexOrThrow(_stmt, "bid")
      val _columnIndexOfCid: Int = getColumnIndexOrThrow(_stmt, "cid")
      val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
      val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
      val _columnIndexOfIdToken: Int = getColumnIndexOrThrow(_stmt, "idToken")
      val _columnIndexOfTokenTimeStamp: Int = getColumnIndexOrThrow(_stmt, "tokenTimeStamp")
      val _columnIndexOfLibToken: Int = getColumnIndexOrThrow(_stmt, "libToken")
      val _columnIndexOfAccount: Int = getColumnIndexOrThrow(_stmt, "account")
      val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
      val _result: MutableList<BusinessUser> = mutableListOf()
      // step() returns false after the last row, which ends the loop.
      while (_stmt.step()) {
        val _item: BusinessUser
        val _tmpBid: String
        _tmpBid = _stmt.getText(_columnIndexOfBid)
        val _tmpCid: String
        _tmpCid = _stmt.getText(_columnIndexOfCid)
        val _tmpUid: String?
        if (_stmt.isNull(_columnIndexOfUid)) {
          _tmpUid = null
        } else {
          _tmpUid = _stmt.getText(_columnIndexOfUid)
        }
        val _tmpType: Int
        _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
        val _tmpIdToken: String?
        if (_stmt.isNull(_columnIndexOfIdToken)) {
          _tmpIdToken = null
        } else {
          _tmpIdToken = _stmt.getText(_columnIndexOfIdToken)
        }
        val _tmpTokenTimeStamp: Long?
        if (_stmt.isNull(_columnIndexOfTokenTimeStamp)) {
          _tmpTokenTimeStamp = null
        } else {
          _tmpTokenTimeStamp = _stmt.getLong(_columnIndexOfTokenTimeStamp)
        }
        val _tmpLibToken: String?
        if (_stmt.isNull(_columnIndexOfLibToken)) {
          _tmpLibToken = null
        } else {
          _tmpLibToken = _stmt.getText(_columnIndexOfLibToken)
        }
        val _tmpAccount: String?
        if (_stmt.isNull(_columnIndexOfAccount)) {
          _tmpAccount = null
        } else {
          _tmpAccount = _stmt.getText(_columnIndexOfAccount)
        }
        val _tmpDate: String?
        if (_stmt.isNull(_columnIndexOfDate)) {
          _tmpDate = null
        } else {
          _tmpDate = _stmt.getText(_columnIndexOfDate)
        }
        _item = BusinessUser(bid = _tmpBid, cid = _tmpCid, uid = _tmpUid, type = _tmpType,
            idToken = _tmpIdToken, tokenTimeStamp = _tmpTokenTimeStamp, libToken = _tmpLibToken,
            account = _tmpAccount, date = _tmpDate)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  })

  public companion object {
    // No type converters are needed because every column maps directly to String, Int or Long.
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
