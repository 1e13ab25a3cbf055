/*
 * Assembles the parameters common to every analytics event: the category name, current and
 * previous page, optional GaCat values, a fresh date-time snapshot, a login label and the app
 * instance id. toBundle reads the user state from JinFMApplication when it is called. The login
 * label therefore reflects whoever is signed in when the bundle is built, not when the object was
 * created.
 */
package app.analytics


import android.os.Bundle

import app.auth.SocialProvider

import com.galmebex.jinfm.JinFMApplication

data class GaDefaultEvent(
    private val eventCategory: DefaultEventCategory?,
    private val customPageUrl: String,
    private val customPreviousPage: String,
    private val gaCat: GaCat?,
    private val homeType: String,
) {

    /**
     * categoryName is the string sent as event_category. Variants suffixed "(subscribe)" or "(2B)"
     * are separate values that share a base name.
     */
    enum class DefaultEventCategory(val categoryName: String) {
        HomeEvent("home_event"),
        MarketingEvent("marketing_event"),
        SearchEvent("search_event"),
        AnnounceEvent("announce_event"),
        CateEvent("cate_event"),
        CourseEvent("course_event"),
        CourseEventBySubscribe("course_event(subscribe)"),
        CourseEventBy2B("course_event(2B)"),
        RedeemEvent("redeem_event"),
        GiftEvent("gift_event"),
        CouponEvent("coupon_event"),
        MemberEvent("member_event"),
        HomeEventBySubscribe("home_event(subscribe)"),
        OtherEvent("other_event"),
        OtherEventBySubscribe("other_event(subscribe)"),
        OrderEventBySubscribe("order_event(subscribe)"),
        CateEventBySubscribe("cate_event(subscribe)"),
        HomeEventBy2B("home_event(2B)"),
        CateEventBy2B("cate_event(2B)"),
        MemberEventBy2B("member_event(2B)"),
        OtherEventBy2B("other_event(2B)"),
        EcEvent("ec_event"),
        PlayerEvent("player_event"),
        VideoPlayerEvent("video_player_event"),
        GppEvent("GPP_event"),
    }

    /**
     * Only used when homeType starts with "2B". It reports "2B" if a business user is present and
     * "notlogin" otherwise.
     */
    private fun loginStatus(): String {
        return if (JinFMApplication.getBusinessUser() != null) {
            "2B"
        } else {
            "notlogin"
        }
    }

    /**
     * Returns "notlogin" when there is no current user. If udnTapFrom is null, the numeric type
     * decides; for example, type 2 gives "google". Otherwise udnTapFrom is compared with the LINE,
     * FACEBOOK and GOOGLE provider values. Any unmatched value gives "udn".
     */
    private fun loginMethodName(): String {
        return JinFMApplication.getCurrentUser()?.let {
            val loginMethod = it.udnTapFrom
            if (loginMethod == null) {
                // Login type codes: 1 Facebook, 2 Google, 3 phone
                when (it.type) {
                    1 -> "fb"
                    2 -> "google"
                    3 -> "phone"
                    else -> "udn"
                }
            } else when (loginMethod) {
                SocialProvider.LINE.value -> "line"
                SocialProvider.FACEBOOK.value -> "fb"
                SocialProvider.GOOGLE.value -> "google"
                else -> "udn"
            }
        } ?: "notlogin"
    }

    fun toBundle(): Bundle {
        return Bundle().apply {
            // A null category still writes the event_category key, with a null value.
            putString("event_category", eventCategory?.categoryName)
            putString("custom_page_url", customPageUrl)
            putString("custom_previous_page", customPreviousPage)
            // Later putAll and putString calls overwrite any same-named keys that the GaCat bundle
            // added.
            gaCat?.toBundle()?.let { it1 -> putAll(it1) }
            putAll(GaCustomDateTime().toBundle())
            // A homeType such as "2B_home" selects the business-user check. Any other homeType
            // reports the consumer login method.
            putString(
                "login_method",
                if (homeType.startsWith("2B")) loginStatus() else loginMethodName(),
            )
            putString("device_id", JinFMApplication.getInstance().appInstanceId)
        }
    }
}
