/*
 * Builds File paths under the app's internal files directory for borrowed items, per-account data,
 * episodes and subscriptions. The account and episode builders share one parsing scheme: a home
 * type starting with 2P or 2B selects a hidden .2P or .2B folder, takes the text before the first
 * hyphen or last underscore as a number for the middle segment, and uses a per-user or
 * per-business key as the last segment; any other home type uses .2C with an empty middle segment.
 * Only paths are built; no directory is created here.
 */
@file:JvmName("CachePaths")

package app.common

import android.text.TextUtils
import com.galmebex.jinfm.JinFMApplication
import java.io.File

/**
 * Captured once when the file's top-level properties initialise, so the application singleton must
 * exist before any function here runs.
 */
private val application: JinFMApplication = JinFMApplication.getInstance()

fun getApplication(): JinFMApplication {
    return application
}

fun getBorrowDir(clientId: String): File {
    val borrowDir = StringBuilder()
    borrowDir.append(application.filesDir.toString())
    borrowDir.append("/Borrow/")
    // An empty clientId yields the shared Borrow folder itself.
    if (!TextUtils.isEmpty(clientId)) {
        borrowDir.append("/" + clientId)
    }
    return File(borrowDir.toString())

}

fun getAccountDir(homeType: String): File {
    var app = "2C"
    var userNumber = ""
    var programNo = ""
    if (homeType.startsWith("2P")) {
        app = "2P"
        if (homeType.indexOf("-") > -1) {
            programNo = homeType.substring(0, homeType.indexOf("-"))
            userNumber = programNo + "_2P"
            programNo = JinFMApplication.getCurrentUserNo()
        } else {
            // A 2P home type without a hyphen leaves both app and userNumber empty.
            app = ""
        }
    } else if (homeType.startsWith("2B")) {
        app = "2B"
        programNo = homeType.substring(0, homeType.lastIndexOf("_"))
        userNumber = programNo + "_2B"
        // Example: "12_x" gives userNumber "12_2B" and a business key built from 12; a non-numeric
        // prefix makes toInt throw NumberFormatException.
        programNo = JinFMApplication.buildBusinessKey(
            homeType.substring(
                0,
                homeType.lastIndexOf("_")
            ).toInt()
        )
    } else {
        programNo = JinFMApplication.getCurrentUserNo()
    }

    val accountDir = application.filesDir.toString() + "/." + app + "/" + userNumber + "/" +
            programNo

    return File(accountDir)
}

fun getEpisodeDir(homeType: String, includeDetail: Boolean, episodeId: String = "0"): File {
    var app = "2C"
    var userNumber = ""
    var programNo = ""
    if (homeType.startsWith("2P")) {
        app = "2P"
        // Requires a hyphen: with none, indexOf gives -1 and substring throws.
        programNo = homeType.substring(0, homeType.indexOf("-"))
        userNumber = programNo + "_2P"
        programNo = JinFMApplication.getCurrentUserNo()
    } else if (homeType.startsWith("2B")) {
        app = "2B"
        programNo = homeType.substring(0, homeType.lastIndexOf("_"))
        userNumber = programNo + "_2B"
        programNo = JinFMApplication.buildBusinessKey(
            homeType.substring(
                0,
                homeType.lastIndexOf("_")
            ).toInt()
        )
    } else {
        programNo = JinFMApplication.getCurrentUserNo()
    }

    val episodeDir = application.filesDir.toString() + "/." + app + "/" + userNumber + "/" +
            programNo + "/Episode"

    if (includeDetail) {
        return File(episodeDir + "/" + episodeId)
    }
    return File(episodeDir)
}

fun getSubscriptionDir(areaId: String): File {

    val subscriptionDir = StringBuilder()
    subscriptionDir.append(application.filesDir.toString())
    subscriptionDir.append("/Subscription")
    if (!TextUtils.isEmpty(areaId)) {
        subscriptionDir.append("/" + areaId)
    }
    return File(subscriptionDir.toString())

}
