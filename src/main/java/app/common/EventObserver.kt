package app.common

import androidx.lifecycle.Observer

open class EventObserver(private val onEventUnhandledContent: (Any?) -> Unit) :
    Observer<Event<Any?>> {

    /**
     * Null content is skipped, so the callback never receives null.
     */
    override fun onChanged(value: Event<Any?>) {
        val data = value.getContentIfNotHandled()
        if (data != null) {
            onEventUnhandledContent(data)
        }
    }

}
