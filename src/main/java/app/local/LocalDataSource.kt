package app.local

import app.member.MemberUser

/**
 * Where the signed-in member is kept on this device; UserRepository keeps it in the Room database.
 */
interface LocalDataSource {

    /**
     * Stores the member as the current one, inserting it or updating its row.
     */
    suspend fun upsert(user: MemberUser)

    /**
     * Deletes the row of the current member, if there is one.
     */
    fun deleteCurrentUser()
}
