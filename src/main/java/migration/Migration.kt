package migration

import androidx.sqlite.SQLiteConnection as SqlConnection
import androidx.room.driver.SupportSQLiteConnection as WrappedConnection
import androidx.sqlite.db.SupportSQLiteDatabase as SqlDatabase

/**
 * One schema step from startVersion to endVersion; subclasses write migrateSchema, which migrate
 * reaches only through a WrappedConnection. It is a Room migration, so Room.addMigrations takes it.
 */
abstract class Migration(startVersion: Int, endVersion: Int) :
    androidx.room.migration.Migration(startVersion, endVersion) {
    public override fun migrate(connection: SqlConnection) {
        // Only connections that wrap a database can be handed to migrateSchema
        if (connection !is WrappedConnection) {
            throw NotImplementedError(
                "Migration functionality with a provided SQLiteDriver requires " +
                    "overriding the migrate(SQLiteConnection) function."
            )
        }
        migrateSchema(connection.db)
    }

    abstract fun migrateSchema(db: SqlDatabase)
}
