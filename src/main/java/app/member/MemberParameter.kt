/*
 * Holds the settings handed into the member flow: API environment, theme, device and vendor ids,
 * pages, logged user, a switch and the auth type. It is Serializable so it can travel as one
 * value, and its equality, hashing and text form are written by hand over all nine constructor
 * properties.
 */
package app.member

import java.io.Serializable

class MemberParameter constructor(
    val apiEnvironment: String,
    val pageTheme: String,
    val deviceId: String,
    val vendorId: String,
    val mainPage: String,
    val loggedUser: MemberUser?,
    val udnBindPeriodSwitch: Boolean,
    val previousPage: String,
    val authType: String
) : Serializable {

    /**
     * Two instances are equal only when all nine properties match; loggedUser is compared with !=,
     * so two null users count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MemberParameter) return false

        if (apiEnvironment != other.apiEnvironment) return false
        if (pageTheme != other.pageTheme) return false
        if (deviceId != other.deviceId) return false
        if (vendorId != other.vendorId) return false
        if (mainPage != other.mainPage) return false
        if (loggedUser != other.loggedUser) return false
        if (udnBindPeriodSwitch != other.udnBindPeriodSwitch) return false
        if (previousPage != other.previousPage) return false
        if (authType != other.authType) return false

        return true
    }

    /**
     * Folds the same nine properties in declaration order with multiplier 31, so objects that
     * equals treats as equal hash alike; a null loggedUser adds 0.
     */
    override fun hashCode(): Int {
        var result = apiEnvironment.hashCode()
        result = 31 * result + pageTheme.hashCode()
        result = 31 * result + deviceId.hashCode()
        result = 31 * result + vendorId.hashCode()
        result = 31 * result + mainPage.hashCode()
        result = 31 * result + (loggedUser?.hashCode() ?: 0)
        result = 31 * result + udnBindPeriodSwitch.hashCode()
        result = 31 * result + previousPage.hashCode()
        result = 31 * result + authType.hashCode()
        return result
    }

    /**
     * Prints every property in declaration order, deviceId and vendorId included.
     */
    override fun toString(): String {
        return "MemberParameter(" +
        "apiEnvironment=$apiEnvironment, " +
        "pageTheme=$pageTheme, " +
        "deviceId=$deviceId, " +
        "vendorId=$vendorId, " +
        "mainPage=$mainPage, " +
        "loggedUser=$loggedUser, " +
        "udnBindPeriodSwitch=$udnBindPeriodSwitch, " +
        "previousPage=$previousPage, " +
        "authType=$authType" +
        ")"
    }

}
