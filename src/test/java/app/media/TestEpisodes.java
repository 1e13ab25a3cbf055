package app.media;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import android.view.View;
import androidx.media3.common.MediaItem;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import androidx.recyclerview.widget.RecyclerView;
import com.galmebex.jinfm.ui.MainActivity;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.function.BooleanSupplier;
import home.HomeTestSupport;
import testsupport.StandIn;
import stubserver.StubServer;

/**
 * What the servers hold for a channel the tests play: its players document, and per episode the KMS-sealed media
 * document naming an HLS playlist of two WAV segments on the stream CDN.
 */
public final class TestEpisodes {
    public static final String API = "prod.audio-service.example/ear/public/api/mobile/v1/";
    public static final String CDN = "stream-cdn.example/ep/";

    /**
     * Seconds per segment. The host plays an episode in real time by the looper's clock
     * (testsupport.RealTimeAudioTrack), so two minutes outlast the steps of a test.
     */
    public static final int SEGMENT_SECONDS = 60;

    private TestEpisodes() {
    }

    /** The players document of channel channelId: free audio episodes, two segments long each. */
    public static void putChannel(StubServer server, int channelId, int... episodeIds) {
        StringBuilder episodes = new StringBuilder();
        for (int i = 0; i < episodeIds.length; i++) {
            if (i > 0) episodes.append(',');
            episodes.append("{\"id\":").append(episodeIds[i]).append(",\"title\":\"第").append(i + 1)
                    .append("集\",\"timeLength\":").append(2 * SEGMENT_SECONDS).append(",\"free\":true,\"format\":1,\"publishedTime\":\"2024-01-0")
                    .append(i + 1).append("\"}");
        }
        server.put(API + "channels/" + channelId + "/players", "{\"id\":" + channelId
                + ",\"title\":\"晨光頻道\",\"subtitle\":\"\",\"imgCover\":\"\",\"trial\":false,"
                + "\"author\":{\"id\":1,\"title\":\"主持人\"},\"episodes\":[" + episodes + "]}");
    }

    /** The sealed media document of episodeId and its HLS playlist with two WAV segments. */
    public static void putMedia(StubServer server, int episodeId) {
        String media = "{\"id\":" + episodeId + ",\"url\":\"https://" + CDN + episodeId + "/index.m3u8\","
                + "\"cookie\":{\"CloudFront-Key-Pair-Id\":\"K1\",\"CloudFront-Signature\":\"S1\",\"CloudFront-Policy\":\"P1\"}}";
        String sealed = Base64.getEncoder().encodeToString(server.kmsEncrypt(media.getBytes(UTF_8)));
        server.put(API + "episodes/" + episodeId + "/media", "{\"data\":\"" + sealed + "\"}");
        server.put(CDN + episodeId + "/index.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS + "\n#EXT-X-VERSION:3\n"
                + "#EXTINF:" + SEGMENT_SECONDS + ".0,\nseg0.wav\n#EXTINF:" + SEGMENT_SECONDS + ".0,\nseg1.wav\n#EXT-X-ENDLIST\n");
        server.put(CDN + episodeId + "/seg0.wav", wav());
        server.put(CDN + episodeId + "/seg1.wav", wav());
    }

    /**
     * SEGMENT_SECONDS of 8 kHz 8-bit mono PCM (a square wave) in a WAV file whose bytes are all below 0x80, so that it
     * passes through the server's text documents unchanged.
     */
    static String wav() {
        int samples = 8000 * SEGMENT_SECONDS;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(ISO_8859_1));
        le(out, 36 + samples, 4);
        out.writeBytes("WAVEfmt ".getBytes(ISO_8859_1));
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, 8000, 4);
        le(out, 8000, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        out.writeBytes("data".getBytes(ISO_8859_1));
        le(out, samples, 4);
        for (int i = 0; i < samples; i++) {
            out.write((i / 20) % 2 == 0 ? 0x70 : 0x10);
        }
        return new String(out.toByteArray(), ISO_8859_1);
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }

    /**
     * Records the episodes reported playing and the progress reports. The recorder can pause at the first report of
     * playing, as a listener at the pause button would.
     */
    public static final class Recorder implements PlaybackController.PlaybackListener {
        public final PlaybackController controller;
        public final List<String> playing = new CopyOnWriteArrayList<>();
        public final List<long[]> progress = new CopyOnWriteArrayList<>();
        public boolean pauseOnPlay = true;

        public Recorder(PlaybackController controller) {
            this.controller = controller;
            controller.addPlayerListener(this);
        }

        @Override
        public void onProgressChanged(long totalDuration, long positionDuration) {
            progress.add(new long[] {totalDuration, positionDuration});
        }

        @Override
        public void onPlaybackStopped() {
        }

        @Override
        public void onPlayerStateChanged(MediaItem mediaItem, int playbackState, boolean isPlaying) {
            if (!isPlaying) return;
            playing.add(controller.getMediaIdHelper().getEpisodeId(mediaItem.mediaId));
            if (pauseOnPlay) {
                pauseOnPlay = false;
                controller.togglePlayPause();
            }
        }
    }

    /**
     * Plays episodeId of channelId from MainActivity's controller and waits until it has started and the recorder has
     * paused it.
     */
    public static Recorder playAndPause(MainActivity activity, String channelId, String episodeId) {
        PlaybackController controller = activity.getPlayerController();
        if (!idleUntil(() -> controller.getController() != null)) throw new AssertionError("not connected");
        Recorder recorder = new Recorder(controller);
        controller.playEpisode(channelId, episodeId, true, "2C");
        if (!idleUntil(() -> recorder.playing.contains(episodeId))) throw new AssertionError("not playing");
        if (!idleUntil(() -> !controller.isPlaying())) throw new AssertionError("not paused");
        return recorder;
    }

    /** The row at position of a list, laid out at phone width first. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * MainActivity as the launcher starts it, on an empty channel list and home page and the Remote Config template
     * that its HomeViewModel fetches.
     */
    public static MainActivity startMain() {
        StubServer server = StandIn.server();
        server.put("POST firebaseremoteconfig.googleapis.com/v1/projects/jinfm-local/namespaces/firebase:fetch",
                "{\"entries\":{\"b_disabled\":\"{}\",\"udn_only_switch\":\"false\"}}");
        return HomeTestSupport.start(server, "[]", "{\"blocks\":[]}");
    }

    /**
     * The longest a test waits for a step of playback. Each wait ends as soon as its step is done, so this only bounds
     * a step that never comes, however slow the machine.
     */
    public static final long STEP_MS = 60000;

    /** idleUntil with STEP_MS. */
    public static boolean idleUntil(BooleanSupplier condition) {
        return idleUntil(condition, STEP_MS);
    }

    /** Runs the main looper (and the clock, 20 ms a step) until condition holds or timeoutMs passes; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        try {
            return testsupport.MainLooper.runUntil(condition, timeoutMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
