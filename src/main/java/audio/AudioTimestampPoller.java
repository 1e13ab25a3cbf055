/*
 * Polls an AudioTrack's hardware timestamp through a five-state machine, numbered 0 to 4, that
 * sets how often polling may run and when to restart it. poll() skips calls that come sooner than
 * pollIntervalUs, asks the inner AudioTrackTimestamp to refresh, then changes state. State 0 waits
 * for a first timestamp taken after start, 1 waits for the position to advance, 2 holds while
 * timestamps keep arriving, 3 waits for any timestamp, and 4 is entered through stop(). The inner
 * class turns the track's raw frame position into a 64-bit position that keeps growing, by
 * counting 32-bit wraps and adding an offset after a requested reset.
 */
package audio;

import android.media.AudioTimestamp;
import android.media.AudioTrack;

import androidx.media3.common.C;

final class AudioTimestampPoller {
    private long initialTimeUs;
    private long lastPollTimeUs;
    private long lastPositionUs;
    private long pollIntervalUs;
    private int state;
    private final AudioTrackTimestamp tracker;

    public AudioTimestampPoller(AudioTrack audioTrack) {
        tracker = new AudioTrackTimestamp(audioTrack);
        reset();
    }

    /**
     * Entering a state sets its poll interval in microseconds: 10 ms for 0 and 1, 10 s for 2 and
     * 3, and 0.5 s for 4. Any other value throws. Entering 0 also clears the last poll time, marks
     * lastPositionUs as unset with -1, and restarts the clock that state 0's timeout and freshness
     * check measure from.
     */
    private void setState(int state) {
        this.state = state;
        if (state == 0) {
            lastPollTimeUs = 0L;
            lastPositionUs = -1L;
            initialTimeUs = System.nanoTime() / 1000;
            pollIntervalUs = 10000L;
            return;
        }
        if (state == 1) {
            pollIntervalUs = 10000L;
            return;
        }
        if (state == 2 || state == 3) {
            pollIntervalUs = 10000000L;
        } else if (state == 4) {
            pollIntervalUs = 500000L;
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Only the stopped state 4 is restarted; every other state keeps its progress.
     */
    public void maybeReset() {
        if (state == 4) {
            reset();
        }
    }

    /**
     * Leaves the state machine alone and only tells the tracker to treat the next backward frame
     * position as a reset rather than a wrap.
     */
    public void onPositionReset() {
        if (tracker != null) {
            tracker.requestReset();
        }
    }

    public long getPosition() {
        return tracker != null ? tracker.getPosition() : -1L;
    }

    public long getSystemTimeUs() {
        return tracker != null ? tracker.getSystemTimeUs() : C.TIME_UNSET;
    }

    public boolean isStarted() {
        return state == 2;
    }

    /**
     * Returns false without querying the track when less than pollIntervalUs has passed since the
     * last poll. For example, in state 2 with the last poll at 1,000,000 us, a call at 5,000,000
     * us is skipped because 4,000,000 is below 10,000,000.
     */
    public boolean poll(long systemTimeUs) {
        AudioTrackTimestamp audioTrackTimestamp = tracker;
        if (audioTrackTimestamp == null || systemTimeUs - lastPollTimeUs < pollIntervalUs) {
            return false;
        }
        // The poll time is recorded before the query, so a failed query still counts toward the
        // interval.
        lastPollTimeUs = systemTimeUs;
        boolean hasTimestamp = audioTrackTimestamp.updateTimestamp();
        int currentState = state;
        if (currentState != 0) {
            if (currentState != 1) {
                if (currentState != 2) {
                    if (currentState != 3) {
                        if (currentState != 4) {
                            throw new IllegalStateException();
                        }
                    } else if (hasTimestamp) {
                        reset();
                    }
                } else if (!hasTimestamp) {
                    reset();
                }
            } else if (!hasTimestamp) {
                reset();
            } else if (audioTrackTimestamp.getPosition() > this.lastPositionUs) {
                setState(2);
            }
        } else if (hasTimestamp) {
            // A timestamp whose system time is earlier than initialTimeUs was taken before this
            // poller began. It is ignored, and the poll reports false even though the track
            // answered.
            if (audioTrackTimestamp.getSystemTimeUs() >= this.initialTimeUs) {
                this.lastPositionUs = audioTrackTimestamp.getPosition();
                setState(1);
            } else {
                // timestamp predates the poller's start
                return false;
            }
        } else if (systemTimeUs - this.initialTimeUs > 500000) {
            // Reached only after more than 500,000 us in state 0 with no timestamp. State 3 then
            // polls every 10 s until a timestamp appears, which triggers a reset.
            setState(3);
        }
        // In state 4 the query still runs at the 0.5 s interval but never changes state; only
        // maybeReset() or reset() leaves it.
        return hasTimestamp;
    }

    public void stop() {
        setState(4);
    }

    /**
     * Restarts the state machine at 0 but keeps the tracker's accumulated offset and wrap count.
     */
    public void reset() {
        if (this.tracker != null) {
            setState(0);
        }
    }

    private static final class AudioTrackTimestamp {
        private long lastFramePosition;
        private long position;
        private long positionOffset;
        private boolean resetPending;
        private final AudioTimestamp timestamp;
        private final AudioTrack track;
        private long wrapCount;

        public AudioTrackTimestamp(AudioTrack audioTrack) {
            this.track = audioTrack;
            this.timestamp = new AudioTimestamp();
        }

        public void requestReset() {
            this.resetPending = true;
        }

        public long getPosition() {
            return this.position;
        }

        public long getSystemTimeUs() {
            return this.timestamp.nanoTime / 1000;
        }

        /**
         * A frame position lower than the previous one counts as a reset if one was requested,
         * which adds the previous position to the offset; otherwise it counts as a 32-bit wrap.
         * Example: last 4,294,967,000, then 200 with no reset pending, gives wrapCount 1 and
         * position 200 + offset + 4,294,967,296.
         */
        public boolean updateTimestamp() {
            boolean hasTimestamp = this.track.getTimestamp(this.timestamp);
            if (hasTimestamp) {
                long framePosition = this.timestamp.framePosition;
                if (this.lastFramePosition > framePosition) {
                    if (this.resetPending) {
                        this.positionOffset += this.lastFramePosition;
                        this.resetPending = false;
                    } else {
                        this.wrapCount++;
                    }
                }
                this.lastFramePosition = framePosition;
                this.position = framePosition + this.positionOffset + (this.wrapCount << 32);
            }
            return hasTimestamp;
        }
    }
}
