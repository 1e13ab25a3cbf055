/*
 * Carries an event name plus optional string parameters. The name is not among the bundle keys and
 * can only be read through getEventName. toBundle maps the seven optional values to fixed keys and
 * filters them through filterValid.
 */
package app.analytics

import android.os.Bundle

data class GaEvent @JvmOverloads constructor(
    private val eventName: EventName,
    private val toBName: String? = null,
    private val subscribeName: String? = null,
    private val term: String? = null,
    private val searchTerm: String? = null,
    private val origin: String? = null,
    private val type: String? = null,
    private val status: String? = null,
) {
    /**
     * eventName is private, so this accessor is the only way for other code to read it.
     */
    fun getEventName(): EventName = eventName

    fun toBundle(): Bundle {
        return (
            mapOf(
                "custom_2B_name" to toBName,
                "subscribe_name" to subscribeName,
                "term" to term,
                "search_term" to searchTerm,
                "origin" to origin,
                "type" to type,
                "status" to status,
            )
        ).filterValid().toBundle()
    }

    /**
     * The eventName property, not the constant's own name, holds the snake_case event string.
     */
    enum class EventName(val eventName: String) {
        ScreenView("screen_view"),
        ClickItem("click_item"),
        ClickAudio("click_audio"),
        PlayerAction("player_action"),
        VideoStart("video_start"),
        VideoPlay("video_play"),
        VideoPause("video_pause"),
        VideoComplete("video_complete"),
        VideoProgress("video_progress"),
        ViewItem("view_item"),
        AddToCart("add_to_cart"),
        Purchase("purchase"),
        Redeem("redeem"),
        GppGetPoint("gpp_getpoint"),
        TransactionReturnStore("transaction_return_store"),
        TransactionReturnServer("transaction_return_server"),

        //  Debug 事件
        AppDebug("app_debug"),
    }
}
