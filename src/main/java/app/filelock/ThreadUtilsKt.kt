package app.filelock

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.asContextElement as threadLocalContextElement

/**
 * Returns a coroutine context element that sets this [ThreadLocal] to [value] while the
 * coroutine runs.
 */
internal fun <T> ThreadLocal<T>.asContextElement(value: T): CoroutineContext.Element =
  threadLocalContextElement(value)

/**
 * @return an ID for current thread.
 *
 * The ID remains unique and the same for the duration of the thread. See
 * [java.lang.Thread.getId] and the javadoc associated with that method for more information.
 */
internal fun currentThreadId(): Long {
  // The ID stays fixed for the life of the thread, but it may be reused after the thread ends.
  return Thread.currentThread().id
}
