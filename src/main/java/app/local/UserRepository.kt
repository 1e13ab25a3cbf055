/*
 * Keeps the signed-in member: its uid goes to private shared preferences and the full record goes
 * to the Room user table of a database opened by UserDataManager. upsert records the uid, then
 * inserts or updates the row by counting rows with that uid. deleteCurrentUser reads the uid back
 * and removes the matching row. The companion holds the schema migrations from version 1 to 10,
 * each expecting the schema left by the step before it.
 */
package app.local

import android.content.Context
import android.content.SharedPreferences
import app.member.MemberUser
import com.galmebex.mobile.kotlin.data.local.AppDatabase
import com.galmebex.mobile.member.database.UserDataManager
import com.galmebex.mobile.member.R
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class UserRepository(private val context: Context) : LocalDataSource {

    private val preferences: SharedPreferences =
        context.getSharedPreferences(context.getString(R.string.pref_user_key), Context.MODE_PRIVATE)

    // The process shares one open database with UserDataManager.
    private val database: AppDatabase = UserDataManager.getSharedDatabase(context)

    /**
     * The uid preference is written with apply, which is asynchronous, and before the database
     * call, so it is saved even if the insert or update then throws.
     */
    override suspend fun upsert(user: MemberUser) {
        preferences.edit()
            .putString(context.getString(R.string.pref_user_uid), user.uid)
            .apply()
        // A count of zero means there is no row with this uid yet; any other count leads to an
        // update of the existing row.
        if (database.userDao().countUsers(user.uid) == 0) {
            database.userDao().insertUser(user)
        } else {
            database.userDao().updateUser(user)
        }
    }

    override fun deleteCurrentUser() {
        // Only the row whose uid is stored in preferences is removed, and the preference itself is
        // left as it is. The user is fetched again inside let because the earlier null check does
        // not smart-cast a call result.
        preferences.getString(context.getString(R.string.pref_user_uid), "").also { uid ->
            if(uid != null && database.userDao().countUsers(uid) != 0 &&
                database.userDao().getUserById(uid) != null) {
                database.userDao().getUserById(uid)?.let { user ->
                    database.userDao().deleteUser(user)
                }
            }
        }
    }

    companion object {
        @JvmField val migration1To2: Migration = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE user ADD COLUMN idToken TEXT")
            }
        }

        @JvmField val migration2To3: Migration = object: Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Adding a NOT NULL column needs a default, so existing rows get type 0.
                db.execSQL("ALTER TABLE 'user' ADD COLUMN 'type' INTEGER NOT NULL DEFAULT 0")
            }
        }

        @JvmField val migration3To4: Migration = object: Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE user ADD COLUMN email TEXT")
            }
        }

        @JvmField val migration4To5: Migration = object: Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE user ADD COLUMN sns_account TEXT")
            }
        }

        @JvmField val migration5To6: Migration = object: Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // IF NOT EXISTS lets this step run without failing when the businessuser table
                // already exists. The column set must match what Room expects for that entity.
                db.execSQL("CREATE TABLE IF NOT EXISTS `businessuser` (`bid` TEXT NOT NULL, " +
                        "`uid` TEXT, `type` INTEGER NOT NULL, `idToken` TEXT, `date` TEXT, PRIMARY KEY(`bid`))")
            }
        }

        @JvmField val migration6To7: Migration = object: Migration(6,7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE businessuser ADD COLUMN libToken TEXT")
                db.execSQL("ALTER TABLE businessuser ADD COLUMN account TEXT")
            }
        }

        @JvmField val migration7To8: Migration = object: Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE user ADD COLUMN tokenTimeStamp INTEGER")
                db.execSQL("ALTER TABLE businessuser ADD COLUMN tokenTimeStamp INTEGER")
            }
        }

        @JvmField val migration8To9: Migration = object: Migration(8, 9) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE user ADD COLUMN um2 TEXT")
                db.execSQL("ALTER TABLE user ADD COLUMN cookie TEXT")
                db.execSQL("ALTER TABLE user ADD COLUMN udnAccount TEXT")
                db.execSQL("ALTER TABLE user ADD COLUMN udnEmail TEXT")
                db.execSQL("ALTER TABLE user ADD COLUMN udnTapFrom TEXT")
                db.execSQL("ALTER TABLE user ADD COLUMN bindType INTEGER")
            }
        }

        @JvmField val migration9To10: Migration = object: Migration(9, 10) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing businessuser rows receive an empty cid, so the NOT NULL rule holds.
                db.execSQL("ALTER TABLE businessuser ADD COLUMN cid TEXT NOT NULL DEFAULT ''")
            }
        }
    }
}
