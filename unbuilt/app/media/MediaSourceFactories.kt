package app.media

import C0.D_2
import C0.r_2
import G0.k_2
import android.webkit.WebSettings
import androidx.media3.exoplayer.hls.HlsMediaSource
import app.common.AppState
import app.common.SignalState
import com.galmebex.jinfm.JinFMApplication
import com.galmebex.kotlin.data.Episode
import i0.z_2
import o0.p_2
import o0.q_2
import p0.c_2
import u0.w_2

/**
 * 媒體源工廠
 */
abstract class MediaSourceFactories {
    companion object {
        /**
         * 獲取媒體源工廠
         */
        @JvmStatic
        fun getMediaSourceFactory(): D_2.a_2 {
            return mediaSourceFactory
        }

        private val mediaSourceFactory: D_2.a_2 =
            object : D_2.a_2 {
                override fun d(drmSessionManagerProvider: w_2): D_2.a_2 {
                    TODO("Not implemented")
                }

                override fun e(mediaItem: z_2): D_2 {
                    // Missing extras or a missing COOKIE entry both give an empty cookie.
                    val cookie = mediaItem.h.c?.getString("COOKIE") ?: ""
                    // Local playback is used only when there is no cookie and no signal. A
                    // non-empty cookie always takes the stream path, even offline.
                    if (cookie.isEmpty() && AppState.signalState == SignalState.Unavailable) {
                        val application = JinFMApplication.getInstance().applicationContext
                        // local file (cached file)
                        val episode =
                            mediaItem.h.c?.getSerializable("EPISODE") as Episode
                        val currentCache = episode.mediaCache
                        // With a cache, HLS is built on a cache-backed data source factory.
                        // Without one, the item goes to r_2 built on the application context.
                        if (currentCache != null) {
                            val httpDataSourceFactory = p_2.a_2(
                                /* context= */ application
                            )
                            val cacheDataSourceFactory =
                                c_2.c_3()
                                    .h(currentCache)
                                    .j(httpDataSourceFactory)
                                    .i(null)
                            return HlsMediaSource.Factory(cacheDataSourceFactory)
                                .j(true).e(mediaItem)
                        }
                        return r_2(application).e(mediaItem)
                    }

                    // stream
                    val httpDataSourceFactory = q_2.b_2().apply {
                        e(
                            mapOf(
                                "Cookie" to cookie
                            )
                        )
                        g(
                            WebSettings.getDefaultUserAgent(
                                JinFMApplication.getInstance()
                            )
                        )
                        d(8000)
                        f(8000)
                        c(true)
                    }
                    return HlsMediaSource.Factory(
                        httpDataSourceFactory,
                    ).e(mediaItem)
                }

                override fun f(loadErrorHandlingPolicy: k_2): D_2.a_2 {
                    TODO("Not implemented")
                }
            }
    }
}
