/*
 * Sends app events and screen views to Firebase Analytics from one shared object. Each public log
 * function picks which optional parameter groups to pass, and logEvent merges them into one Bundle
 * after refreshing user properties. currentScreen and defaultScreen are shared state that every
 * event reads. setScreen updates currentScreen, and setSkipNextScreen makes it ignore one later
 * update. resolveUrl either logs an external-browser screen view and returns an empty string, or
 * adds a platform parameter to the URL.
 */
package app.analytics

import android.net.Uri
import android.os.Bundle
import app.analytics.GaDefaultEvent.DefaultEventCategory
import com.google.firebase.analytics.FirebaseAnalytics
import com.galmebex.jinfm.JinFMApplication
import com.galmebex.jinfm.utils.SettingsStore

object AnalyticsTracker {
    /**
     * Created when the object is first used, so JinFMApplication.getInstance() must already return
     * the application by then.
     */
    private val firebaseAnalytics = FirebaseAnalytics.getInstance(JinFMApplication.getInstance())
    var currentScreen = "entrance"
        private set
    /**
     * Fallback that setScreen uses for an empty screen name; it starts empty and callers set it
     * directly.
     */
    var defaultScreen = ""
    /**
     * One-shot flag: setSkipNextScreen sets it, and the next setScreen call clears it and does
     * nothing else.
     */
    private var skipNextScreen: Boolean = false

    private fun addCommonParams(bundle: Bundle) {

    }

    private fun logEvent(
        eventCategory: DefaultEventCategory?,
        gaEvent: GaEvent,
        gaCat: GaCat?,
        gaCourse: GaCourse?,
        gaAudio: GaAction?,
        gaVideo: GaVideo?,
        gaItem: GaItem?,
        homeType: String
    ) {
        // Refreshed on every event, so the user id and auth type match the current login when the
        // event is sent.
        setUserProperties()
        val defaultBundle =
            GaDefaultEvent(eventCategory, defaultScreen, currentScreen, gaCat, homeType)
                .toBundle()
        // Groups are merged in this order, so a key repeated in a later group overwrites the
        // earlier value; null groups add nothing.
        val bundle = Bundle().apply {
            putAll(defaultBundle)
            putAll(gaEvent.toBundle())
            gaCourse?.let { putAll(it.toBundle()) }
            gaAudio?.let { putAll(it.toBundle()) }
            gaVideo?.let { putAll(it.toBundle()) }
            gaItem?.let { putAll(it.toBundle()) }
        }
        addCommonParams(bundle)
        // Only the default group becomes the default parameters for later events; the
        // event-specific groups go with this event alone.
        firebaseAnalytics.setDefaultEventParameters(defaultBundle)
        firebaseAnalytics.logEvent(gaEvent.getEventName().eventName, bundle)
    }

    private fun setUserProperties() {
        val currentUser = JinFMApplication.getCurrentUser()
        // With no current user, the id properties keep their earlier values; only clearUser sets
        // them to null.
        if (currentUser != null) {
            firebaseAnalytics.setUserId(currentUser.uid)
            firebaseAnalytics.setUserProperty("custom_user_id", currentUser.uid)
            firebaseAnalytics.setUserProperty("product_user_id", currentUser.account)
        }
        firebaseAnalytics.setUserProperty("auth_type", getAuthType())
        val application = JinFMApplication.getInstance()
        firebaseAnalytics.setUserProperty("custom_vendor_id", application.getAppSetId())
        firebaseAnalytics.setUserProperty("custom_app_instance_id", application.getInstallationId())
    }

    /**
     * Also resets the stored paid flag, so getAuthType gives the regular member label to a later
     * signed-in user until the flag is set again.
     */
    fun clearUser() {
        firebaseAnalytics.setUserId(null)
        firebaseAnalytics.setUserProperty("product_user_id", null)
        firebaseAnalytics.setUserProperty("custom_user_id", null)
        SettingsStore(JinFMApplication.getInstance()).setPaidCustomer(false)
    }

    /**
     * Returns one of three fixed labels: the signed-out one when there is no current user,
     * otherwise a paid or regular member label chosen by the stored paid flag.
     */
    fun getAuthType(): String {
        return if (JinFMApplication.getCurrentUser() != null) {
            if (SettingsStore(JinFMApplication.getInstance()).isPaidCustomer()) "已登入_付費會員" else "已登入_會員"
        } else {
            "未登入"
        }
    }

    // External links are logged as a screen view and yield an empty URL; others get the platform parameter.
    fun resolveUrl(externalBrowser: Boolean, originUrl: String, homeType: String): String {
        // Runs on both paths, so a pending skip is consumed here; otherwise currentScreen falls
        // back to defaultScreen.
        setScreen("")
        if (externalBrowser && !originUrl.contains("portal.example")) {
            setUserProperties()
            // If the first call only consumed a pending skip, this second call still resets
            // currentScreen to defaultScreen before the bundle reads it.
            setScreen("")
            // The prefixed URL fills the slot where logEvent passes defaultScreen, and this same
            // bundle also becomes the default parameters.
            val bundle = GaDefaultEvent(
                DefaultEventCategory.OtherEvent,
                "Android_$originUrl",
                currentScreen,
                GaCat(GaCat.AppSection.AppOther, GaCat.Event.InAppBrowserEvent),
                homeType
            ).toBundle()
            addCommonParams(bundle)
            firebaseAnalytics.setDefaultEventParameters(bundle)
            firebaseAnalytics.logEvent(GaEvent.EventName.ScreenView.eventName, bundle)
            return ""
        }
        // An existing query keeps its parameters and gains platform=Android at the end; URLs
        // containing portal.example take this path even when externalBrowser is true.
        return Uri.parse(originUrl).buildUpon()
            .appendQueryParameter("platform", "Android")
            .build()
            .toString()
    }


    /**
     * Always reports homeType 2C and sends no course, audio, video or item group.
     */
    fun logBasic(eventCategory: DefaultEventCategory, gaEvent: GaEvent, gaCat: GaCat) =
        logEvent(eventCategory, gaEvent, gaCat, null, null, null, null, "2C")

    fun logCourse(
        eventCategory: DefaultEventCategory,
        gaEvent: GaEvent,
        gaCat: GaCat,
        gaAudio: GaAction?,
        gaCourse: GaCourse,
        homeType: String
    ) = logEvent(eventCategory, gaEvent, gaCat, gaCourse, gaAudio, null, null, homeType)

    fun logCourseItem(
        eventCategory: DefaultEventCategory,
        gaEvent: GaEvent,
        gaCat: GaCat,
        gaCourse: GaCourse?,
        gaItem: GaItem?,
        homeType: String
    ) = logEvent(eventCategory, gaEvent, gaCat, gaCourse, null, null, gaItem, homeType)

    fun logCategoryCourse(
        eventCategory: DefaultEventCategory,
        gaEvent: GaEvent,
        gaCat: GaCat,
        gaCourse: GaCourse?,
        homeType: String
    ) = logEvent(eventCategory, gaEvent, gaCat, gaCourse, null, null, null, homeType)

    fun logItem(
        eventCategory: DefaultEventCategory,
        gaEvent: GaEvent,
        gaCat: GaCat,
        gaItem: GaItem?,
        homeType: String
    ) = logEvent(eventCategory, gaEvent, gaCat, null, null, null, gaItem, homeType)

    fun logVideo(
        eventCategory: DefaultEventCategory,
        gaEvent: GaEvent,
        gaCat: GaCat,
        gaVideo: GaVideo?,
        gaCourse: GaCourse,
        homeType: String
    ) = logEvent(eventCategory, gaEvent, gaCat, gaCourse, null, gaVideo, null, homeType)

    fun logCategory(
        eventCategory: DefaultEventCategory,
        gaEvent: GaEvent,
        gaCat: GaCat,
        homeType: String
    ) = logEvent(eventCategory, gaEvent, gaCat, null, null, null, null, homeType)

    /**
     * Sends no event category or GaCat, so GaDefaultEvent receives null for both.
     */
    fun logAudio(
        gaEvent: GaEvent,
        gaAudio: GaAction,
        gaItem: GaItem,
        homeType: String
    ) = logEvent(null, gaEvent, null, null, gaAudio, null, gaItem, homeType)

    fun logAudioItem(
        gaEvent: GaEvent,
        gaItem: GaItem,
        homeType: String
    ) = logEvent(null, gaEvent, null, null, null, null, gaItem, homeType)

    fun setSkipNextScreen(skip: Boolean) {
        this.skipNextScreen = skip
    }

    // A pending skip swallows one update; an empty screen falls back to the default screen.
    fun setScreen(screen: String) {
        if (skipNextScreen) {
            skipNextScreen = false
            return
        }
        currentScreen = if (screen.isEmpty()) {
            defaultScreen
        } else {
            screen
        }
    }

}
