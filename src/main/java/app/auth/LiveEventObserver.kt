/*
 * Passes an observed Event's content to the callback only when getContentIfNotHandled returns
 * non-null.
 */
package app.auth

import androidx.lifecycle.Observer
import app.common.Event

internal open class LiveEventObserver(
  private val onEventUnhandledContent: (Any) -> Unit
) : Observer<Event<*>> {
  override fun onChanged(value: Event<*>) {
    // On a null result, the callback is not called at all.
    value.getContentIfNotHandled()?.let(onEventUnhandledContent)
  }
}
