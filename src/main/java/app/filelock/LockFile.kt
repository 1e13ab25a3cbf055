package app.filelock

import java.io.File
import java.io.FileOutputStream
import java.nio.channels.FileChannel

/**
 * Holds an OS-level lock on a file named after [filename] with a `.lck` suffix.
 *
 * @param filename the name the lock file is derived from.
 */
internal class LockFile(filename: String) {

  /**
   * Filename suffixed with lck
   */
  private val path: String = "$filename.lck"

  /**
   * The file channel to the lock file, this is lazy loaded in [acquire].
   */
  private var channel: FileChannel? = null

  /**
   * Opens the lock file, creating its parent folders, and obtains the system-wide lock on it.
   *
   * @throws IllegalStateException if any exception occurs while opening or locking the file.
   */
  fun acquire() {
    // Calling acquire again while the channel is open does nothing.
    if (channel == null) {
      try {
        val file = File(path)
        file.parentFile?.mkdirs()
        val newChannel = FileOutputStream(file).channel
        // Stored before lock() blocks, so the catch can close it if locking fails.
        channel = newChannel
        newChannel?.lock()
      } catch (throwable: Throwable) {
        channel?.close()
        channel = null
        throw IllegalStateException("Unable to lock file: '$path'.", throwable)
      }
    }
  }

  /**
   * Closes the file channel, which releases the lock.
   */
  fun release() {
    val channel = channel ?: return
    try {
      channel.close()
    } finally {
      // Cleared even if close throws, so the next acquire reopens the file.
      this@LockFile.channel = null
    }
  }
}
