/*
 * Turns an Episode into a Media3 MediaItem in three ways. All three share the media ID scheme, the
 * metadata layout and the audio-or-video MIME choice, and they differ in how playback is located.
 * toMediaItem leaves the URI empty. toMediaItemWithCookies takes the URI and signed cookie values
 * from a DecryptMedia and its display names from a PlayerInfo. toMediaItemWithStreamKey uses the
 * episode's own url, pins one stream and puts the episode itself into the request extras.
 */
package app.favorite

import android.net.Uri
import android.os.Bundle
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.StreamKey
import app.coupon2.MediaType2
import app.media.BrowseId
import app.media.PlaybackController
import com.galmebex.kotlin.data.DecryptMedia
import com.galmebex.kotlin.data.Episode
import com.galmebex.kotlin.data.PlayerInfo
import java.util.Collections

/**
 * Builds the media ID from the given BrowseId plus the episode's homeType, channelId and id, and
 * sets an empty URI, so this item carries metadata but no location to load. Any format other than
 * MediaType2.VIDEO.value, including an unknown one, is tagged as audio.
 */
fun Episode.toMediaItem(mediaIdType: BrowseId): MediaItem =
    MediaItem.Builder()
        .setMediaId(
            PlaybackController.MEDIA_ID_HELPER.buildMediaId(mediaIdType,
            homeType,
            channelId,
            id.toString()
            )
        )
        .setUri(Uri.parse(""))
        .setMediaMetadata(
            MediaMetadata.Builder()
                .setTitle(title)
                .setArtist(channelTitle)
                .setAlbumTitle(authorTitle)
                .setArtworkUri(channelImgCover.toUri())
                .setDisplayTitle(channelTitle)
                .setIsPlayable(true)
                .setIsBrowsable(false)
                .setDurationMs(timeLength)
                .setMediaType(MediaMetadata.MEDIA_TYPE_AUDIO_BOOK_CHAPTER)
                .build()
        )
        .setMimeType(if (format == MediaType2.VIDEO.value) MimeTypes.BASE_TYPE_VIDEO else MimeTypes.BASE_TYPE_AUDIO)
        .build()
/**
 * Unlike toMediaItem, this takes the artist, album, display title and artwork from playerInfo
 * rather than from the episode's channel fields, and it also takes the second and third parts of
 * the media ID from there.
 */
fun Episode.toMediaItemWithCookies(
    mediaIdType: BrowseId,
    playerInfo: PlayerInfo,
    decryptMedia:DecryptMedia?
): MediaItem {
    // mediaUri and url come from the same string. A missing decryptMedia or url gives an empty URI
    // rather than null.
    val mediaUri = decryptMedia?.url?.toUri()?: "".toUri()

    val url = decryptMedia?.url?.toUri()?: "".toUri()
    val cookie = decryptMedia?.cookie

    // Joins the three cookie values into one header-style string; when cookie is null, each
    // template writes the text null in place of its value.
    val cookieString = "CloudFront-Key-Pair-Id=${cookie?.keyPairId}; " +
            "path=/; domain=.stream-cdn.example; Secure; HttpOnly; " +
            "CloudFront-Signature=${cookie?.signature}; " +
            "path=/; domain=.stream-cdn.example; Secure; HttpOnly; " +
            "CloudFront-Policy=${cookie?.policy}; " +
            "path=/; domain=.stream-cdn.example; Secure; HttpOnly;"

    // The string travels under the COOKIE key in the request extras, so whatever reads it back
    // must use that same key.
    val extras = Bundle().apply {
        putString("COOKIE", cookieString)

    }
    val requestMetadata = MediaItem.RequestMetadata.Builder()
        .setMediaUri(mediaUri)
        .setExtras(extras)
        .build()
    return MediaItem.Builder()

        .setMediaId(
            PlaybackController.MEDIA_ID_HELPER.buildMediaId(mediaIdType, playerInfo.homeType,
                playerInfo.id.toString(), id.toString())
        )
        .setUri(url)
        .setMediaMetadata(
            MediaMetadata.Builder()
                .setTitle(title)
                .setArtist(playerInfo.title)
                .setAlbumTitle(playerInfo.author.title)
                .setArtworkUri(playerInfo.imgCover.toUri())
                .setDisplayTitle(playerInfo.title)
                .setIsPlayable(true)
                .setIsBrowsable(false)
                .setDurationMs(timeLength)
                .setMediaType(MediaMetadata.MEDIA_TYPE_AUDIO_BOOK_CHAPTER)
                .build()
        )
        .setRequestMetadata(requestMetadata)
        .setMimeType(if (format == MediaType2.VIDEO.value) MimeTypes.BASE_TYPE_VIDEO else MimeTypes.BASE_TYPE_AUDIO)
        .build()
}
/**
 * When url is null, setUri receives null. StreamKey(0, 0) selects stream 0 of group 0 in the first
 * period. bundleOf stores the episode under EPISODE and accepts it only if Episode is a type a
 * Bundle can hold, such as Parcelable or Serializable; otherwise it throws.
 */
fun Episode.toMediaItemWithStreamKey(mediaIdType: BrowseId): MediaItem {
    return MediaItem.Builder()
        .setMediaId(
            PlaybackController.MEDIA_ID_HELPER.buildMediaId(mediaIdType, homeType,
                channelId, id.toString())
        )
        .setUri(url?.toUri())
        .setMediaMetadata(
            MediaMetadata.Builder()
                .setTitle(title)
                .setArtist(channelTitle)
                .setAlbumTitle(authorTitle)
                .setArtworkUri(channelImgCover.toUri())
                .setDisplayTitle(channelTitle)
                .setIsPlayable(true)
                .setIsBrowsable(false)
                .setDurationMs(timeLength)
                .setMediaType(MediaMetadata.MEDIA_TYPE_AUDIO_BOOK_CHAPTER)
                .build()
        )
        .setStreamKeys(Collections.singletonList(StreamKey(0, 0)))
        .setMimeType(if (format == MediaType2.VIDEO.value) MimeTypes.BASE_TYPE_VIDEO else MimeTypes.BASE_TYPE_AUDIO)
        .setRequestMetadata(
            MediaItem.RequestMetadata.Builder()
                .setExtras(bundleOf("EPISODE" to this))
                .build()
        )
        .build()
}
