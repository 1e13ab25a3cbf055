package migration

import driver.SqlConnection
import compat.WrappedConnection
import app.sqlite.SqlDatabase

/**
 * One schema step from startVersion to endVersion; subclasses write migrateSchema, which migrate
 * reaches only through a WrappedConnection.
 */
abstract class Migration(val startVersion: Int, val endVersion: Int) {
    public open fun migrate(connection: SqlConnection) {
        // Only connections that wrap a database can be handed to migrateSchema
        if (connection !is WrappedConnection) {
            throw NotImplementedError(
                "Migration functionality with a provided SQLiteDriver requires " +
                    "overriding the migrate(SQLiteConnection) function."
            )
        }
        migrateSchema(connection.sqlDatabase)
    }

    abstract fun migrateSchema(db: SqlDatabase)
}
