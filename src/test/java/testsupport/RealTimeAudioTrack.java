package testsupport;

import android.media.AudioTrack;
import android.os.SystemClock;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The host's audio output, as a device's: a playing track consumes what was written at its sample rate, by the
 * looper's clock. Robolectric's own counts every written frame as played at once, so an episode ended within a few
 * steps of a test and the player's states (playing, an episode's end, the next one's start) came and went between
 * two of them. robolectric.properties names this shadow.
 */
@Implements(AudioTrack.class)
public class RealTimeAudioTrack extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;
    private long playedFrames;
    private long since = -1;

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        int written = super.getPlaybackHeadPosition();
        long now = SystemClock.uptimeMillis();
        if (since >= 0) {
            playedFrames += (now - since) * track.getSampleRate() / 1000;
            since = now;
        }
        playedFrames = Math.min(playedFrames, written);
        return (int) playedFrames;
    }

    @Implementation
    protected void native_start() {
        getPlaybackHeadPosition();
        since = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void native_pause() {
        getPlaybackHeadPosition();
        since = -1;
    }

    @Implementation
    protected void native_stop() {
        native_pause();
    }

    @Implementation
    @Override
    protected void flush() {
        super.flush();
        playedFrames = 0;
    }
}
