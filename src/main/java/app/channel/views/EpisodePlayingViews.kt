/*
 * Binding helpers that restyle episode-list views by whether the given episode is the one loaded
 * in the player. Each styling helper first calls isPlayingEpisode with the view's context, which
 * must be a MainActivity. It then picks a colour or visibility from that result and from
 * ThemeUtils.getTheme(), where theme 1 swaps the palette. setDurationText is the only helper that
 * ignores playback state.
 */
@file:JvmName("EpisodePlayingViews")

package app.channel.views

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.common.formatDuration
import app.media.PlaybackController
import com.airbnb.lottie.LottieAnimationView
import com.galmebex.jinfm.JinFMApplication
import com.galmebex.jinfm.ui.MainActivity
import com.galmebex.jinfm.utils.ThemeUtils
import com.galmebex.kotlin.data.Episode
import androidx.media3.common.MediaItem
import com.galmebex.jinfm.R

/**
 * An episode counts as playing when the current item's mediaId yields both the episode's id
 * (compared as a string) and its homeType, so the same id under another home type does not match;
 * any context other than MainActivity fails the cast with ClassCastException.
 */
private fun isPlayingEpisode(context: Context, episode: Episode): Boolean {
    val mediaItem = (context as MainActivity).playerController.currentMediaItem
    // When the current item equals MediaItem.EMPTY, no episode is treated as playing.
    val isCurrentMediaItemEmpty = mediaItem == MediaItem.EMPTY
    return if (isCurrentMediaItemEmpty) {
        false
    } else {
        PlaybackController.MEDIA_ID_HELPER.getEpisodeId(mediaItem.mediaId) == episode.id.toString() && PlaybackController.MEDIA_ID_HELPER.getHomeType(mediaItem.mediaId) == episode.homeType
    }
}

/**
 * The wave is shown for the loaded episode but only animates while isCurrentEpisode and isPlaying
 * both hold; a loaded but paused episode shows a frozen wave, and any other episode hides the
 * view.
 */
fun bindPlayingAnimation(lottieAnimationView: LottieAnimationView, episode: Episode) {
    val isPlaying = isPlayingEpisode(lottieAnimationView.context, episode)
    lottieAnimationView.setAnimation("wave_white.json")
    if (isPlaying) {
        lottieAnimationView.visibility = View.VISIBLE
        val playerController = (lottieAnimationView.context as MainActivity).playerController
        playerController?.apply {
            if (playerController.isCurrentEpisode(episode.id.toString()) && playerController.isPlaying) {
                lottieAnimationView.resumeAnimation()
            } else {
                lottieAnimationView.pauseAnimation()
            }
        }
    } else {
        lottieAnimationView.visibility = View.GONE
    }
}

/**
 * The loaded episode gets white under theme 1 and light_navy otherwise; every other row is set
 * transparent, so a reused layout loses an earlier highlight.
 */
fun setPlayingBackground(layout: LinearLayout, episode: Episode) {
    val isPlaying = isPlayingEpisode(layout.context, episode)
    if (isPlaying) {
        layout.setBackgroundColor(
            JinFMApplication.getInstance().resources.getColor(
                (if (ThemeUtils.getTheme() == 1) {
                    R.color.white
                } else {
                    R.color.light_navy
                }),
                null
            )
        )
    } else {
        layout.setBackgroundColor(
            JinFMApplication.getInstance().resources.getColor(
                android.R.color.transparent,
                null
            )
        )
    }
}

/**
 * showIfPlaying and hideIfPlaying are exact opposites, so applying one to each of two views shows
 * exactly one of them.
 */
fun showIfPlaying(imageView: ImageView, episode: Episode) {
    val isPlaying = isPlayingEpisode(imageView.context, episode)
    imageView.visibility = if (isPlaying) {
        View.VISIBLE
    } else {
        View.GONE
    }
}

fun hideIfPlaying(imageView: ImageView, episode: Episode) {
    val isPlaying = isPlayingEpisode(imageView.context, episode)
    imageView.visibility = if (isPlaying) {
        View.GONE
    } else {
        View.VISIBLE
    }
}

/**
 * Theme 1: loaded light_navy, others white; other themes: loaded white, others black_87.
 */
fun setPlayingTextColor(textView: TextView, episode: Episode) {
    val isPlaying = isPlayingEpisode(textView.context, episode)
    if (isPlaying) {
        textView.setTextColor(
            JinFMApplication.getInstance().resources.getColor(
                (if (ThemeUtils.getTheme() == 1) {
                    R.color.light_navy
                } else {
                    R.color.white
                }),
                null
            )
        )
    } else {
        textView.setTextColor(
            JinFMApplication.getInstance().resources.getColor(
                (if (ThemeUtils.getTheme() == 1) {
                    R.color.white
                } else {
                    R.color.black_87
                }),
                null
            )
        )
    }
}

/**
 * The playing and idle states use the same two colors, with their roles reversed when
 * ThemeUtils.getTheme() == 1.
 */
fun setTitleTextColor(textView: TextView, episode: Episode) {
    val isPlaying = isPlayingEpisode(textView.context, episode)
    if (isPlaying) {
        textView.setTextColor(
            JinFMApplication.getInstance().resources.getColor(
                (if (ThemeUtils.getTheme() == 1) {
                    R.color.black_54
                } else {
                    R.color.white_60
                }),
                null
            )
        )
    } else {
        textView.setTextColor(
            JinFMApplication.getInstance().resources.getColor(
                (if (ThemeUtils.getTheme() == 1) {
                    R.color.white_60
                } else {
                    R.color.black_54
                }),
                null
            )
        )
    }
}

/**
 * Shows position and total length as position／length, joined by a full-width slash and both
 * formatted by formatDuration.
 */
fun setDurationText(textView: TextView, episode: Episode) {
    textView.text =
        "${formatDuration(episode.timePosition)}／${
            formatDuration(episode.timeLength)
        }"
}

/**
 * Tints compoundDrawables[0], the left drawable, so the TextView needs one set; black_10 and
 * white_38 swap roles with the theme, as in setTitleTextColor.
 */
fun setPlayingDrawableTint(textView: TextView, episode: Episode) {
    val isPlaying = isPlayingEpisode(textView.context, episode)
    if (isPlaying) {
        textView.compoundDrawables[0].setTint(
            JinFMApplication.getInstance().resources.getColor(
                (if (ThemeUtils.getTheme() == 1) {
                    R.color.black_10
                } else {
                    R.color.white_38
                }),
                null
            )
        )
    } else {
        textView.compoundDrawables[0].setTint(
            JinFMApplication.getInstance().resources.getColor(
                (if (ThemeUtils.getTheme() == 1) {
                    R.color.white_38
                } else {
                    R.color.black_10
                }),
                null
            )
        )
    }
}
