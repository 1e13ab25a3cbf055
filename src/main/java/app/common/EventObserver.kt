/*
 * Unwraps Event values and runs the callback only for content not yet handled, ignoring null
 * events.
 */
package app.common

import androidx.lifecycle.Observer

open class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) :
    Observer<Event<T>?> {

    override fun onChanged(value: Event<T>?) {
        val data = value?.getContentIfNotHandled()
        if (data != null) {
            onEventUnhandledContent(data)
        }
    }

}
