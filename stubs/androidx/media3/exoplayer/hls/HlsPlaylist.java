/*
 * Stand-in for part of media3's HLS module (androidx.media3:media3-exoplayer-hls), which no registry here serves.
 * Reads an HLS playlist: the segments of a media playlist, or those of the first variant of a master playlist.
 */
package androidx.media3.exoplayer.hls;

import android.net.Uri;
import androidx.media3.common.util.UriUtil;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSourceUtil;
import androidx.media3.datasource.DataSpec;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class HlsPlaylist {
    final List<Uri> segments = new ArrayList<>();
    final List<Long> durationsMs = new ArrayList<>();

    static HlsPlaylist load(DataSource dataSource, Uri uri) throws IOException {
        String text;
        try {
            dataSource.open(new DataSpec(uri));
            text = new String(DataSourceUtil.readToEnd(dataSource), StandardCharsets.UTF_8);
        } finally {
            DataSourceUtil.closeQuietly(dataSource);
        }
        if (!text.startsWith("#EXTM3U")) {
            throw new IOException("Not an HLS playlist: " + uri);
        }
        HlsPlaylist playlist = new HlsPlaylist();
        boolean variant = false;
        long durationMs = 0;
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                variant = true;
            } else if (line.startsWith("#EXTINF:")) {
                String seconds = line.substring(8).split(",", 2)[0];
                // Durations are truncated to whole milliseconds here, whereas media3's playlist
                // parser keeps them in microseconds.
                durationMs = (long) (Double.parseDouble(seconds) * 1000);
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                Uri resolved = UriUtil.resolveToUri(uri.toString(), line);
                if (variant) {
                    return load(dataSource, resolved);
                }
                playlist.segments.add(resolved);
                playlist.durationsMs.add(durationMs);
            }
        }
        return playlist;
    }
}
