/*
 * Supplies one shared MediaSource.Factory that decides how each MediaItem loads, based on its
 * request-metadata extras. With no cookie and an Unavailable signal state it plays offline. That
 * means HLS read through the episode's media cache, or a default source when there is no cache. In
 * every other case it streams HLS over HTTP and sends the cookie as a header. Callers get the
 * factory only through getMediaSourceFactory.
 */
package app.media

import android.webkit.WebSettings
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.exoplayer.hls.HlsMediaSource
import app.common.AppState
import app.common.SignalState
import com.galmebex.jinfm.JinFMApplication
import com.galmebex.kotlin.data.Episode

/**
 * 媒體源工廠
 */
abstract class MediaSourceFactories {
    companion object {
        /**
         * 獲取媒體源工廠
         */
        @JvmStatic
        fun getMediaSourceFactory(): MediaSource.Factory {
            return mediaSourceFactory
        }

        /**
         * Created once in the companion, so every caller gets this same instance.
         */
        private val mediaSourceFactory: MediaSource.Factory =
            object : MediaSource.Factory {
                override fun setDrmSessionManagerProvider(drmSessionManagerProvider: DrmSessionManagerProvider): MediaSource.Factory {
                    TODO("Not implemented")
                }

                override fun getSupportedTypes(): IntArray = intArrayOf(C.CONTENT_TYPE_HLS, C.CONTENT_TYPE_OTHER)

                override fun createMediaSource(mediaItem: MediaItem): MediaSource {
                    // A missing extras bundle and a missing COOKIE key both give an empty cookie,
                    // which is one of the two conditions for the offline path.
                    val cookie = mediaItem.requestMetadata.extras?.getString("COOKIE") ?: ""
                    // Both conditions must hold. For example, an empty cookie while the signal
                    // state is anything other than Unavailable still takes the stream path below.
                    if (cookie.isEmpty() && AppState.instance.signalState == SignalState.Unavailable) {
                        val application = JinFMApplication.getInstance().applicationContext
                        // local file (cached file)
                        val episode =
                            mediaItem.requestMetadata.extras?.getSerializable("EPISODE") as? Episode
                        // The safe cast gives null when EPISODE is absent or is not an Episode,
                        // and a null episode or cache leads to the default source below.
                        val currentCache = episode?.mediaCache
                        // With a cache, HLS is built on a cache-backed data source factory.
                        // Without one, the item goes to DefaultMediaSourceFactory built on the application context.
                        if (currentCache != null) {
                            val upstreamDataSourceFactory = DefaultDataSource.Factory(
                                /* context= */ application
                            )
                            // With a null write sink factory the cache is read-only here: data
                            // fetched upstream on a miss is not written back into it.
                            val cacheDataSourceFactory =
                                CacheDataSource.Factory()
                                    .setCache(currentCache)
                                    .setUpstreamDataSourceFactory(upstreamDataSourceFactory)
                                    .setCacheWriteDataSinkFactory(null)
                            // Chunkless preparation lets HLS prepare from the playlist alone,
                            // without first loading a media segment.
                            return HlsMediaSource.Factory(cacheDataSourceFactory)
                                .setAllowChunklessPreparation(true).createMediaSource(mediaItem)
                        }
                        return DefaultMediaSourceFactory(application).createMediaSource(mediaItem)
                    }

                    // stream
                    val httpDataSourceFactory = DefaultHttpDataSource.Factory().apply {
                        // Every HTTP request from this source carries the item's cookie as a
                        // Cookie header.
                        setDefaultRequestProperties(
                            mapOf(
                                "Cookie" to cookie
                            )
                        )
                        // Takes the user agent from the platform's default WebView user agent for
                        // the application.
                        setUserAgent(
                            WebSettings.getDefaultUserAgent(
                                JinFMApplication.getInstance()
                            )
                        )
                        // The connect and read timeouts are 8000 ms each.
                        setConnectTimeoutMs(8000)
                        setReadTimeoutMs(8000)
                        // Permits redirects between http and https, which DefaultHttpDataSource
                        // refuses by default.
                        setAllowCrossProtocolRedirects(true)
                    }
                    // The stream path always builds an HLS source, whatever the item's content
                    // type.
                    return HlsMediaSource.Factory(
                        httpDataSourceFactory,
                    ).createMediaSource(mediaItem)
                }

                override fun setLoadErrorHandlingPolicy(loadErrorHandlingPolicy: LoadErrorHandlingPolicy): MediaSource.Factory {
                    TODO("Not implemented")
                }
            }
    }
}
