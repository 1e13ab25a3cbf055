package app.filelock

import java.util.concurrent.locks.ReentrantLock

/**
 * Cross-process, thread-safe, re-entrant, create-on-demand lock by name.
 *
 * Used to obtain (create once, then reuse) a lock and then used to execute a block while holding it.
 *
 * @param filename the name of the lock; if [useHandle] is set this is also the location of the file to lock on.
 * @param useHandle indicates that an OS file-handle should also be locked in addition to the mutex.
 */
internal class CrossProcessLock(filename: String, useHandle: Boolean) {

  /**
   * Every instance with the same filename shares this mutex, so threads in this process exclude
   * each other before trying the file lock.
   */
  private val mutex: ReentrantLock = mutexFor(filename)
  private val handle: LockFile? = if (useHandle) newHandle(filename) else null

  /**
   * Executes [onLocked] while holding the lock and returns its result.
   *
   * If the file lock can't be acquired, [onLockError] is called with the cause. Exceptions raised
   * by [onLocked] are propagated.
   */
  fun <T> withLock(onLocked: () -> T, onLockError: (Throwable) -> Nothing): T {
    // The in-process mutex is always taken first. The file lock only guards against other
    // processes.
    mutex.lock()
    var handleLocked = false
    return try {
      handle?.acquire()
      handleLocked = true
      try {
        onLocked()
      } finally {
        handle?.release()
      }
    } catch (t: Throwable) {
      // Once the file lock is held, failures come from onLocked or release and propagate
      // unchanged. Only acquire failures reach onLockError.
      if (handleLocked) throw t
      onLockError(t)
    } finally {
      mutex.unlock()
    }
  }

  companion object {
    /**
     * Entries are never removed, so each name keeps one mutex for the life of the process.
     */
    private val locks = mutableMapOf<String, ReentrantLock>()

    /**
     * Returns a new file lock for the given filename.
     */
    private fun newHandle(filename: String): LockFile {
      return LockFile(filename)
    }

    /**
     * Returns a mutex that is unique to the given filename, creating it on first use.
     *
     * Note: The instance returned will only lock against other callers in the same process.
     */
    private fun mutexFor(filename: String): ReentrantLock {
      return synchronized(this) {
        locks.getOrPut(filename) { ReentrantLock() }
      }
    }
  }
}
