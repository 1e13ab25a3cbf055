/*
 * Turns channel, episode and product data into what list and detail views show: titles with a
 * media-type badge, price strings with discount and episode prices, Picasso-loaded images, and
 * status, favorite and rental labels. Most setters write straight into a passed TextView or
 * ImageView, while buildChannelTitle and buildPriceText return spans that setChannelTitle and
 * setPriceText bind. Each call reads ThemeUtils.getTheme() to pick light or base drawables and
 * colors, so a theme change shows only after views are bound again. buildPriceText relies on
 * findProductByType to choose which product supplies each price.
 */
package app.channel.views

import android.content.Context
import android.graphics.Bitmap
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.common.getRemainingText
import app.common.getUpdateBadge
import app.common.toDateMinuteText
import app.common.isChannelRented
import app.coupon2.GroupingType
import com.squareup.picasso.Picasso
import com.galmebex.jinfm.JinFMApplication
import com.galmebex.jinfm.R
import com.galmebex.jinfm.utils.ThemeUtils
import com.galmebex.kotlin.data.Channel
import com.galmebex.kotlin.data.ContentType
import com.galmebex.kotlin.data.Episode
import com.galmebex.kotlin.data.Product

/**
 * UI helpers for binding channels and episodes to views.
 */
object ChannelViews {
    @JvmStatic
    fun getTypeLabelResId(groupingValue: Int): Int {
        // Maps a grouping value to a badge drawable, the light variant when the theme is 1. Any
        // value other than audio, video or mix returns -1, which buildChannelTitle treats as no
        // badge.
        return when (groupingValue) {
            GroupingType.AUDIO.value -> {
                if (ThemeUtils.getTheme() == 1) {
                    R.drawable.icon_tag_audio_light
                } else {
                    R.drawable.icon_tag_audio
                }
            }

            GroupingType.VIDEO.value -> {
                if (ThemeUtils.getTheme() == 1) {
                    R.drawable.icon_tag_video_light
                } else {
                    R.drawable.icon_tag_video
                }
            }

            GroupingType.MIX.value -> {
                if (ThemeUtils.getTheme() == 1) {
                    R.drawable.icon_tag_mix_light
                } else {
                    R.drawable.icon_tag_mix
                }
            }

            else -> {
                -1
            }
        }
    }

    // Prefix a channel title with the media-type badge.
    @JvmStatic
    fun buildChannelTitle(context: Context, channelTitle: String, groupingValue: Int): SpannableString {
        // The three leading spaces reserve room: the badge span covers indices 0 and 1, and the
        // third space leaves a gap before the title. For example, "   Foo" shows the icon, a
        // space, then Foo. Without a badge the spaces stay as plain indentation.
        val spannableString = SpannableString("   $channelTitle")
        val typeResId = getTypeLabelResId(groupingValue)
        // Resource ids are positive, so the -1 from an unknown grouping skips the span.
        if (typeResId > 0) {
            val badge = CenteredImageSpan(context, typeResId)
            spannableString.setSpan(badge, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannableString
    }

    // Build a styled price string, muting the original price when there is a discount.
    // When compact is true, only the channel price (rental) is shown.
    @JvmStatic
    fun buildPriceText(context: Context, channel: Channel, compact: Boolean): SpannableStringBuilder {
        // Three colors are chosen per theme: the price, the muted original price, and the
        // separator between the rental and episode prices.
        val priceColor = if (ThemeUtils.getTheme() == 1) {
            context.getColor(R.color.deep_red)
        } else {
            context.getColor(R.color.brand_red)
        }
        val mutedColor = if (ThemeUtils.getTheme() == 1) {
            context.getColor(R.color.white80)
        } else {
            context.getColor(R.color.black80)
        }
        val separatorColor = if (ThemeUtils.getTheme() == 1) {
            context.getColor(R.color.white)
        } else {
            context.getColor(R.color.black50)
        }
        // May return a PRODUCT-kind product when no RENT one exists; null leaves the rental part
        // out entirely.
        val rentProduct = channel.products.findProductByType(ContentType.RENT)
        return SpannableStringBuilder().apply {
            // Channel (rental) product.
            rentProduct?.let { product ->
                append(context.getString(R.string.channel_coins_unit, product.points))
                // The span can start at 0 because the builder is still empty before the rental
                // price is appended.
                setSpan(
                    ForegroundColorSpan(priceColor),
                    0,
                    length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Strike out the original price when a discount applies.
                if (product.points != product.viewPoints) {
                    // The appended text starts with a space, so each span below begins at
                    // startVipIndex + 1 to leave that space unstyled. For points 50 and viewPoints
                    // 80, the text reads the formatted 50, then a smaller, muted, struck-through
                    // 80. The check fires on any difference, not only when points is lower.
                    val startVipIndex = length
                    append(" ${context.getString(R.string.channel_coins_unit, product.viewPoints)}")
                    setSpan(
                        ForegroundColorSpan(mutedColor),
                        startVipIndex + 1,
                        length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // Shrinks the struck price to about 86% of the base text size.
                    setSpan(
                        RelativeSizeSpan(6f / 7f),
                        startVipIndex + 1,
                        length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    setSpan(
                        StrikethroughSpan(),
                        startVipIndex + 1,
                        length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }

            // Compact mode stops after the rental part, which may be empty.
            if (!compact) {
                // Episode price.
                channel.products.findProductByType(ContentType.EPISODE)?.let { product ->
                    var startIndex = length
                    // The separator is added only when a rental price comes before it, so an
                    // episode-only price starts at index 0 with no leading bar. " | " is three
                    // characters, which is why the span ends at startIndex + 3 and startIndex then
                    // moves past it.
                    if (startIndex > 0) {
                        append(" | ")
                        setSpan(
                            ForegroundColorSpan(separatorColor),
                            startIndex,
                            startIndex + 3,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        startIndex += 3
                    }
                    append(
                        context.getString(
                            R.string.channel_episode_coins_unit,
                            product.points
                        )
                    )
                    // Colors only the episode price, from the index after any separator to the
                    // end.
                    setSpan(
                        ForegroundColorSpan(priceColor),
                        startIndex,
                        length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }
    }

    // Look up a product by type, falling back to ContentType.PRODUCT when no rent product exists.
    @JvmStatic
    fun List<Product>?.findProductByType(productType: ContentType): Product? {
        // An exact kind match wins, and only a RENT lookup retries with PRODUCT. A null receiver
        // yields null for every type, because both finds are safe calls.
        return this?.find { product ->
            product.productKind == productType
        } ?: if (productType == ContentType.RENT) {
            this?.find { product ->
                product.productKind == ContentType.PRODUCT
            }
        } else {
            null
        }
    }

    @JvmStatic
    fun loadImage(imageView: ImageView, url: String?) {
        // TextUtils.isEmpty treats both null and "" as empty.
        if (!TextUtils.isEmpty(url)) {
            // RGB_565 stores two bytes per pixel and drops alpha, halving bitmap memory compared
            // with ARGB_8888.
            Picasso.get()
                .load(url)
                .error(R.drawable.bg_default_image_6) // 使用 6 版本作為錯誤圖
                .config(Bitmap.Config.RGB_565)
                .into(imageView)
        } else {
            // Canceling the pending request keeps an earlier load from landing in a reused view
            // after it has been cleared.
            Picasso.get().cancelRequest(imageView)
            imageView.setImageBitmap(null)
        }
    }

    // Bind the channel author's name.
    @JvmStatic
    fun setAuthorName(textview: TextView, channel: Channel) {
        textview.text = channel.author?.title
    }

    // Bind the channel episode count, with a serializing prefix when the channel is still updating.
    @JvmStatic
    fun setEpisodeCountText(textView: TextView, channel: Channel) {
        // Strings resolve through the application instance rather than the view's context.
        val context = JinFMApplication.getInstance()
        val text = if (channel.isEpisodesSerialize) {
            // A total of 0 while serializing shows only the released count. Otherwise the text
            // shows count / total; for 12 of 30, that is the updating prefix, the count text for
            // 12, then " / " and the text for 30.
            if (channel.total == 0) {
                "${context.getString(R.string.channel_serialize_updating)}${
                    context.getString(R.string.channel_serialize_episode_total, channel.episodeCount)
                }"
            } else {
                "${context.getString(R.string.channel_serialize_updating)}${
                    context.getString(R.string.channel_serialize_episode_total, channel.episodeCount)
                } / ${context.getString(R.string.channel_serialize_episode_total, channel.total)}"
            }
        } else {
            // Channels that are not serializing show total, not episodeCount.
            context.getString(R.string.channel_serialize_episode_total, channel.total)
        }
        textView.text = text
    }

    // Bind the styled price text; compact=true shows only the channel price.
    @JvmStatic
    fun setPriceText(textview: TextView, channel: Channel, compact: Boolean) {
        textview.text = buildPriceText(textview.context, channel, compact)
        // The view is made visible even when no rental or episode product exists, in which case
        // its text is empty.
        textview.visibility = View.VISIBLE
    }

    // Bind the channel subtitle.
    @JvmStatic
    fun setDescription(textview: TextView, channel: Channel) {
        textview.text = channel.subTitle
    }

    // Bind the channel title, optionally wrapped in the list-title format, behind a media-type badge.
    @JvmStatic
    fun setChannelTitle(textview: TextView, channel: Channel, showPrefix: Boolean) {
        val prefix = if (showPrefix) {
            textview.context.getString(R.string.channel_list_title, channel.title)
        } else {
            channel.title
        }
        // The badge is added after formatting, so it sits before any list-title wrapping.
        textview.text = buildChannelTitle(textview.context, prefix, channel.grouping)
    }

    // Bind the episode's channel title, optionally wrapped in the list-title format.
    @JvmStatic
    fun setEpisodeTitle(textview: TextView, episode: Episode, showPrefix: Boolean) {
        textview.text = if (showPrefix) {
            textview.context.getString(R.string.channel_list_title, episode.channelTitle)
        } else {
            episode.channelTitle
        }
    }

    @JvmStatic
    fun loadThumbnail(imageView: ImageView, url: String?) {
        // Same flow as loadImage, but with a different error drawable.
        if (!TextUtils.isEmpty(url)) {
            Picasso.get()
                .load(url)
                .error(R.drawable.bg_default_image_16_9) // 設置錯誤圖
                .config(Bitmap.Config.RGB_565)
                .into(imageView)
        } else {
            Picasso.get().cancelRequest(imageView)
            imageView.setImageBitmap(null)
        }
    }

    @JvmStatic
    fun setStatusLabel(textView: TextView, channel: Channel) {
        // If there is no LatestAt timestamp, no status kind can be derived.
        val latestAt = channel.latestAt ?: run {
            textView.visibility = View.GONE
            return
        }
        // Derive the status kind: 0 (none), 1 (top), or 2 (new).
        val statusType = getUpdateBadge(channel.publishedTime, latestAt)

        // Any status other than 1 or 2 hides the view but leaves its earlier text and background
        // set, so a reused view keeps them until the next 1 or 2. Here theme 0 picks the base
        // drawable and every other value the light one, which is the reverse test of the badge and
        // color code, where only 1 means light.
        textView.visibility = if (statusType > 0) View.VISIBLE else View.GONE
        when (statusType) {
            1 -> {
                textView.text = textView.context.resources.getString(R.string.top_label)
                textView.setBackgroundResource(
                    if (ThemeUtils.getTheme() == 0) R.drawable.bg_top_label else R.drawable.bg_top_label_light
                )
            }

            2 -> {
                textView.text = textView.context.resources.getString(R.string.new_label)
                textView.setBackgroundResource(
                    if (ThemeUtils.getTheme() == 0) R.drawable.bg_new_label else R.drawable.bg_new_label_light
                )
            }
        }
    }

    // Bind the episode title.
    @JvmStatic
    fun setEpisodeDetail(textview: TextView, episode: Episode) {
        textview.text = episode.title
    }

    // Bind the favorite icon (favorited or not).
    @JvmStatic
    fun setFavoriteIcon(favoriteImg: ImageView, isFavorite: Boolean) {
        // Theme 0 picks the base icon; any other theme value picks the light one.
        favoriteImg.setImageResource(
            when (isFavorite) {
                true -> {
                    if (ThemeUtils.getTheme() == 0) R.drawable.ic_favorite_press_bg else R.drawable.ic_favorite_press_bg_light
                }

                else -> {
                    if (ThemeUtils.getTheme() == 0) R.drawable.ic_favorite_bg else R.drawable.ic_favorite_bg_light
                }
            }
        )
    }

    // Bind the rental time.
    @JvmStatic
    fun setRentalTime(timeTv: TextView, channel: Channel) {
        // Rented state is looked up with the channel id converted to a string.
        val isRented = isChannelRented((channel.id).toString())
        // Rented channels show the time left until endLookingTime; other channels show an expiry
        // line built from lastServiceTime. A missing rentalProperty or endLookingTime gives null,
        // which clears the text.
        val time: String? = if (isRented) {
            channel.rentalProperty?.endLookingTime?.let {
                getRemainingText(timeTv.context, it)
            }
        } else {
            channel.rentalProperty?.let {
                timeTv.context.getString(R.string.channel_rental_expired, toDateMinuteText(it.lastServiceTime))
            }
        }
        timeTv.text = time
    }

    // Bind the rental state (rented or not).
    @JvmStatic
    fun setRentalState(stateTv: TextView, buyState: Int) {
        // The buy state, converted to a string, decides between the in-rental and rental labels.
        stateTv.text = if (isChannelRented(buyState.toString())) {
            stateTv.context.resources.getString(R.string.channel_in_rental)
        } else {
            stateTv.context.resources.getString(R.string.channel_rental)
        }
    }
}
