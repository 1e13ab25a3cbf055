/*
 * Stand-in for media3's HlsDownloader (androidx.media3:media3-exoplayer-hls), which no registry here serves.
 * Downloads an HLS playlist and each of its segments into the cache of the given CacheDataSource.Factory.
 */
package androidx.media3.exoplayer.hls;

import android.net.Uri;
import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.CacheWriter;
import androidx.media3.exoplayer.offline.Downloader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class HlsDownloader implements Downloader {
    private final Uri uri;
    private final CacheDataSource.Factory cacheDataSourceFactory;
    private final List<Uri> downloaded = new ArrayList<>();
    @Nullable private volatile CacheWriter writer;
    private volatile boolean cancelled;

    public HlsDownloader(MediaItem mediaItem, CacheDataSource.Factory cacheDataSourceFactory) {
        this.uri = Objects.requireNonNull(mediaItem.localConfiguration).uri;
        this.cacheDataSourceFactory = cacheDataSourceFactory;
    }

    @Override
    public void download(@Nullable ProgressListener progressListener) throws IOException, InterruptedException {
        CacheDataSource dataSource = cacheDataSourceFactory.createDataSourceForDownloading();
        HlsPlaylist playlist = HlsPlaylist.load(dataSource, uri);
        downloaded.add(uri);
        long bytes = 0;
        int total = playlist.segments.size();
        for (int i = 0; i < total; i++) {
            if (cancelled) {
                throw new InterruptedException();
            }
            long[] segmentBytes = new long[1];
            CacheWriter current = new CacheWriter(dataSource, new DataSpec(playlist.segments.get(i)), null,
                    (requestLength, bytesCached, newBytesCached) -> segmentBytes[0] = bytesCached);
            writer = current;
            current.cache();
            downloaded.add(playlist.segments.get(i));
            bytes += segmentBytes[0];
            if (progressListener != null) {
                progressListener.onProgress(-1, bytes, 100f * (i + 1) / total);
            }
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
        CacheWriter current = writer;
        if (current != null) {
            current.cancel();
        }
    }

    /**
     * Only the playlist and segments that this instance fetched in download are removed, so a new
     * instance removes nothing. media3's HlsDownloader instead reads the playlist again and
     * removes every segment it lists.
     */
    @Override
    public void remove() {
        Cache cache = cacheDataSourceFactory.getCache();
        if (cache == null) {
            return;
        }
        for (Uri part : downloaded) {
            cache.removeResource(cacheDataSourceFactory.getCacheKeyFactory().buildCacheKey(new DataSpec(part)));
        }
        downloaded.clear();
    }
}
