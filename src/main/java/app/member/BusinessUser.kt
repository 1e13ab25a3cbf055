/*
 * Room entity for the BusinessUser table, keyed by bid, holding ids, type, token with timestamp,
 * libToken, account and date.
 */
package app.member

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "BusinessUser")
data class BusinessUser(
    @PrimaryKey var bid: String,
    var cid: String,
    var uid: String?,
    var type: Int,
    var idToken: String?,
    var tokenTimeStamp: Long?,
    var libToken: String?,
    var account: String?,
    var date: String?
) : Serializable
