/*
 * Gives Room its concrete database for AppDatabase: it creates, drops and validates the User and
 * BusinessUser tables, and hands out one lazily built DAO per table. When Room opens the file it
 * calls createOpenDelegate. The delegate either creates both tables plus the identity row, or
 * checks that the on-disk columns match the expected ones and reports any mismatch. onOpen sets up
 * the invalidation tracker, which watches the same two tables named in createInvalidationTracker
 * and clearAllTables. Both DAO objects receive this database instance and run their queries
 * through it.
 */
package com.galmebex.mobile.kotlin.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import dao.BusinessUserDao
import dao.UserDao
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so concurrent first calls to userDao still build a
   * single UserDaoImpl, which is then reused for the life of this database object.
   */
  private val _userDao: Lazy<UserDao> = lazy {
    UserDaoImpl(this)
  }

  /**
   * Same single, lazily built instance rule for the business-user DAO; it receives this database
   * so its statements run on this database's connections.
   */
  private val _businessUserDao: Lazy<BusinessUserDao> = lazy {
    BusinessUserDaoImpl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The version 10 here must equal the @Database version, and the first string must stay
    // identical to the identity_hash value written into room_master_table in createAllTables.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(10, "d7a991ac85f3ebd9f96c94aad735ccee", "ed984cfca2ebd86a80d620eab37de226") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Column types and NOT NULL flags here must agree with the User column map in
        // onValidateSchema, or a freshly created file would fail its own validation; uid is the
        // only primary key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `User` (`uid` TEXT NOT NULL, `source_id` TEXT, `type` INTEGER NOT NULL, `account` TEXT, `nickname` TEXT, `avatar` TEXT, `idToken` TEXT, `tokenTimeStamp` INTEGER, `email` TEXT, `points` INTEGER NOT NULL, `um2` TEXT, `cookie` TEXT, `udnAccount` TEXT, `udnEmail` TEXT, `udnTapFrom` TEXT, `bindType` INTEGER, PRIMARY KEY(`uid`))")
        // bid is the primary key; cid and type are also NOT NULL, so every inserted BusinessUser
        // must supply them.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `BusinessUser` (`bid` TEXT NOT NULL, `cid` TEXT NOT NULL, `uid` TEXT, `type` INTEGER NOT NULL, `idToken` TEXT, `tokenTimeStamp` INTEGER, `libToken` TEXT, `account` TEXT, `date` TEXT, PRIMARY KEY(`bid`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id means repeated calls overwrite the same single row
        // instead of adding more.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd7a991ac85f3ebd9f96c94aad735ccee')")
      }

      // Drops only the two entity tables; room_master_table is left in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `User`")
        connection.execSQL("DROP TABLE IF EXISTS `BusinessUser`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Runs on every open so the invalidation tracker is set up on this connection before the
      // DAOs use it.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Removes any FTS sync triggers before migrations run; this schema itself creates no FTS
      // table.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected TableInfo for each table and compares it with what read() finds in the
      // file. Each Column gives name, SQL type, NOT NULL flag and primary-key position, which is 1
      // for the key and 0 otherwise. User is checked first, so a User mismatch returns false
      // without BusinessUser ever being read; the failure message embeds both the expected and the
      // found table info.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsUser: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUser.put("uid", TableInfo.Column("uid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("source_id", TableInfo.Column("source_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("type", TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("account", TableInfo.Column("account", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("nickname", TableInfo.Column("nickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("avatar", TableInfo.Column("avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("idToken", TableInfo.Column("idToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("tokenTimeStamp", TableInfo.Column("tokenTimeStamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("email", TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("points", TableInfo.Column("points", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("um2", TableInfo.Column("um2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("cookie", TableInfo.Column("cookie", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("udnAccount", TableInfo.Column("udnAccount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("udnEmail", TableInfo.Column("udnEmail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("udnTapFrom", TableInfo.Column("udnTapFrom", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("bindType", TableInfo.Column("bindType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The schema declares no foreign keys and no indices, so both expected sets stay empty.
        val _foreignKeysUser: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUser: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUser: TableInfo = TableInfo("User", _columnsUser, _foreignKeysUser, _indicesUser)
        val _existingUser: TableInfo = read(connection, "User")
        if (!_infoUser.equals(_existingUser)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |User(com.galmebex.mobile.kotlin.data.User).
              | Expected:
              |""".trimMargin() + _infoUser + """
              |
              | Found:
              |""".trimMargin() + _existingUser)
        }
        val _columnsBusinessUser: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBusinessUser.put("bid", TableInfo.Column("bid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBusinessUser.put("cid", TableInfo.Column("cid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBusinessUser.put("uid", TableInfo.Column("uid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBusinessUser.put("type", TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBusinessUser.put("idToken", TableInfo.Column("idToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBusinessUser.put("tokenTimeStamp", TableInfo.Column("tokenTimeStamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBusinessUser.put("libToken", TableInfo.Column("libToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBusinessUser.put("account", TableInfo.Column("account", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBusinessUser.put("date", TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBusinessUser: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBusinessUser: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBusinessUser: TableInfo = TableInfo("BusinessUser", _columnsBusinessUser, _foreignKeysBusinessUser, _indicesBusinessUser)
        val _existingBusinessUser: TableInfo = read(connection, "BusinessUser")
        if (!_infoBusinessUser.equals(_existingBusinessUser)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |BusinessUser(com.galmebex.mobile.kotlin.data.BusinessUser).
              | Expected:
              |""".trimMargin() + _infoBusinessUser + """
              |
              | Found:
              |""".trimMargin() + _existingBusinessUser)
        }
        // Reached only when both tables match their expected definitions.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // No shadow tables or views are registered; observers are notified for changes to User and
    // BusinessUser only.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "User", "BusinessUser")
  }

  public override fun clearAllTables() {
    // Deletes every row of both tables; the tables themselves stay.
    super.performClear(false, "User", "BusinessUser")
  }

  /**
   * No auto-migrations are declared, so an empty list comes back whatever specs are passed in.
   */
  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Empty because no auto-migration needs a spec class.
   */
  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _set: MutableSet<Class<out AutoMigrationSpec>> = mutableSetOf()
    return _set
  }

  /**
   * Maps each DAO interface to the converter classes its implementation requires;
   * BusinessUserDaoImpl reports none.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(UserDao::class, UserDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(BusinessUserDao::class, BusinessUserDaoImpl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns the same cached instance on every call.
   */
  public override fun userDao(): UserDao = _userDao.value

  public override fun businessUserDao(): BusinessUserDao = _businessUserDao.value
}
