package download

/** The media3 downloader that fills an episode's cache (an HLS download). */
typealias MediaDownloader = androidx.media3.exoplayer.offline.Downloader
