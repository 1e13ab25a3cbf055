package app.filelock

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts the callers that block a closeable object from being closed.
 *
 * @param closeAction the action that closes the object.
 */
internal class CloseBlocker(private val closeAction: () -> Unit) {
  /**
   * Both are read and changed only inside synchronized(this), so the closed check and the
   * increment in tryBlock happen as one step.
   */
  private val blockCount = AtomicInteger(0)
  private val closed = AtomicBoolean(false)

  private val isClosed: Boolean
    get() = closed.get()

  /**
   * Increments the block count unless the closeable is closed.
   *
   * @return `true` if the closeable isn't closed.
   */
  fun tryBlock(): Boolean = synchronized(this) { if (isClosed) false else blockCount.incrementAndGet().let { true } }

  /**
   * Decrements the block count.
   *
   * @throws IllegalStateException if the count has fallen below zero.
   */
  fun unblock() {
    synchronized(this) {
      // The decrement is not undone before throwing, so after an unbalanced call the count stays
      // negative.
      if (blockCount.decrementAndGet() < 0) {
        throw IllegalStateException("Unbalanced call to unblock() detected.")
      }
    }
  }
}
