package migration

import androidx.sqlite.SQLiteConnection
import androidx.room.driver.SupportSQLiteConnection
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * One schema step from startVersion to endVersion; subclasses write migrateSchema, which migrate
 * reaches only through a SupportSQLiteConnection. It is a Room migration, so Room.addMigrations
 * takes it.
 */
abstract class Migration(startVersion: Int, endVersion: Int) :
    androidx.room.migration.Migration(startVersion, endVersion) {
    public override fun migrate(connection: SQLiteConnection) {
        // Only connections that wrap a database can be handed to migrateSchema
        if (connection !is SupportSQLiteConnection) {
            throw NotImplementedError(
                "Migration functionality with a provided SQLiteDriver requires " +
                    "overriding the migrate(SQLiteConnection) function."
            )
        }
        migrateSchema(connection.db)
    }

    abstract fun migrateSchema(db: SupportSQLiteDatabase)
}
