/*
 * Stand-in for media3's HlsMediaSource (androidx.media3:media3-exoplayer-hls), which no registry here serves.
 * It plays an HLS playlist as the concatenation of its segments, each read by the progressive extractors (TS, AAC,
 * MP3...); there is no adaptive switching, encryption or live playlist support.
 */
package androidx.media3.exoplayer.hls;

import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.source.CompositeMediaSource;
import androidx.media3.exoplayer.source.ConcatenatingMediaSource2;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.upstream.Allocator;
import java.io.IOException;
import java.util.Objects;

public final class HlsMediaSource extends CompositeMediaSource<Void> {
    private final MediaItem mediaItem;
    private final DataSource.Factory dataSourceFactory;
    @Nullable private MediaSource segments;
    @Nullable private IOException error;

    private HlsMediaSource(MediaItem mediaItem, DataSource.Factory dataSourceFactory) {
        this.mediaItem = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    @Override
    protected void prepareSourceInternal(@Nullable TransferListener transferListener) {
        super.prepareSourceInternal(transferListener);
        HlsPlaylist playlist;
        try {
            // The playlist is read here, blocking the playback thread inside prepare. media3 loads
            // it asynchronously through a Loader and publishes the timeline once it has loaded.
            playlist = HlsPlaylist.load(dataSourceFactory.createDataSource(),
                    Objects.requireNonNull(mediaItem.localConfiguration).uri);
        } catch (IOException e) {
            error = e;
            return;
        }
        ConcatenatingMediaSource2.Builder builder = new ConcatenatingMediaSource2.Builder().setMediaItem(mediaItem);
        ProgressiveMediaSource.Factory progressive = new ProgressiveMediaSource.Factory(dataSourceFactory);
        for (int i = 0; i < playlist.segments.size(); i++) {
            builder.add(progressive.createMediaSource(MediaItem.fromUri(playlist.segments.get(i))),
                    playlist.durationsMs.get(i));
        }
        segments = builder.build();
        prepareChildSource(null, segments);
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        if (error != null) {
            throw error;
        }
        super.maybeThrowSourceInfoRefreshError();
    }

    @Override
    protected void onChildSourceInfoRefreshed(Void id, MediaSource mediaSource, Timeline timeline) {
        // The timeline passed on is the concatenation's: one window with a period per segment,
        // where media3's HlsMediaSource gives a single period for a playlist.
        refreshSourceInfo(timeline);
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        return Objects.requireNonNull(segments).createPeriod(id, allocator, startPositionUs);
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        Objects.requireNonNull(segments).releasePeriod(mediaPeriod);
    }

    @Override
    protected void releaseSourceInternal() {
        super.releaseSourceInternal();
        segments = null;
        error = null;
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** Segments are always read to prepare, so this has no effect here. */
        public Factory setAllowChunklessPreparation(boolean allowChunklessPreparation) {
            return this;
        }

        public HlsMediaSource createMediaSource(MediaItem mediaItem) {
            return new HlsMediaSource(mediaItem, dataSourceFactory);
        }
    }
}
