/*
 * Groups the API environment, theme, device, vendor, business identity, credentials, previous page
 * and login type into one immutable Serializable value.
 */
package app.member

import java.io.Serializable

data class BusinessMemberParameter(
    val apiEnvironment: String,
    val pageTheme: String,
    val deviceId: String,
    val vendorId: String,
    val businessId: String,
    val businessCid: String,
    val businessName: String,
    val businessCredentialList: List<*>,
    val previousPage: String,
    val loggedUserAuthType: String
) : Serializable
