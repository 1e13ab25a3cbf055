/*
 * Wraps an Android CountDownTimer that ticks once per second to offer start, pause, resume and
 * stop for a sleep countdown. The inner ticker writes ticking and remainingMillis back into its
 * SleepTimer on each tick and at finish, so pause can stop it and resume can restart a new
 * countdown from the last reported remaining time.
 */
package app.common

import android.os.CountDownTimer

class SleepTimer {
  private lateinit var timer: CountDownTimer
  var ticking: Boolean = false
  var remainingMillis: Long = 0
  var active: Boolean = false
  var mode:TimerMode = TimerMode.NONE
  var listener: Listener? = null
  /**
   * type gives each mode an integer code, with NONE using 0.
   */
  enum class TimerMode(val type:Int) {
    TEN_MINUTES(1),TWENTY_MINUTES(2),THIRTY_MINUTES(3),EPISODE_TIME_LENGTH(4),CUSTOM(5),NONE(0)
  }

  interface Listener {
        fun onFinished()

        fun onTick(minutes: Long, seconds: Long)
    }

    /**
     * Cancels without clearing remainingMillis, so resume continues from the last tick.
     */
    fun pause() {
        if (!this::timer.isInitialized || remainingMillis <= 0) {
            return
        }
        ticking = false
        timer.cancel()
    }

    /**
     * Cancels any running countdown first so two timers never report to the same listener.
     */
    fun start(millis: Long) {
        if (this::timer.isInitialized) timer.cancel()
        remainingMillis = millis
        startTimer(millis)
    }

    /**
     * Starts a new countdown with the time saved by the last tick.
     */
    fun resume() {
        startTimer(remainingMillis)
    }

    fun startTimer(millis: Long) {
        timer = ticker(millis, this).start()
    }

    fun stop() {
        if (!this::timer.isInitialized) return

        ticking = false
        timer.cancel()
        remainingMillis = 0
    }

    class ticker(time: Long, val sleepTimer: SleepTimer) : CountDownTimer(time, 1000L) {
        override fun onFinish() {
            sleepTimer.ticking = false
            sleepTimer.remainingMillis = 0
            sleepTimer.listener?.onFinished()
        }

        override fun onTick(millisUntilFinished: Long) {
            sleepTimer.ticking = true
            sleepTimer.remainingMillis = millisUntilFinished
            val minutes = millisUntilFinished / (1000 * 60)
            // Seconds left over after whole minutes; for example, 125000 ms gives 2 minutes and 5
            // seconds.
            val seconds = (millisUntilFinished / 1000) - (minutes * 60)
            sleepTimer.listener?.onTick(minutes, seconds)
        }
    }
}
