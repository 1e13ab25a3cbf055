/*
 * Turns JSON from server responses and from the locally cached full channel list into the app's
 * model objects: channels, player info, areas, clients, home data, blocks, properties, borrow
 * records and announcements. Listing responses usually carry only channel ids, which are looked up
 * in the cached channel array through findChannelObject and then built by parseSingleChannel or
 * parseClientChannel, skipping null results. Episode builders ask LocalCacheStore and the
 * MainActivity passed as context for listen and download state. A program id containing "2B" or
 * "2P" decides whether ownership comes from borrow records or subscriptions, while other ids go
 * through CacheManagerKt. Most parsers catch JSONException, print it and return a default, partial
 * or null result.
 */
package com.galmebex.jinfm.utils;

import android.content.Context;

import app.common.CacheManagerKt;
import app.coupon2.GroupingType;
import app.db.EpisodeStore;

import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.model.Category;
import com.galmebex.jinfm.model.Document;
import com.galmebex.jinfm.model.HomeData;
import com.galmebex.jinfm.model.SubCategory;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.kotlin.data.AnnouncementCategory;
import com.galmebex.kotlin.data.Announcements;
import com.galmebex.kotlin.data.Area;
import com.galmebex.kotlin.data.AreaPriceItem;
import com.galmebex.kotlin.data.Areas;
import com.galmebex.kotlin.data.Author;
import com.galmebex.kotlin.data.Banner;
import com.galmebex.kotlin.data.Block;
import com.galmebex.kotlin.data.BorrowRecord;
import com.galmebex.kotlin.data.BorrowRecords;
import com.galmebex.kotlin.data.Channel;
import com.galmebex.kotlin.data.Client;
import com.galmebex.kotlin.data.ClientAsset;
import com.galmebex.kotlin.data.ClientAssets;
import com.galmebex.kotlin.data.ClientCategory;
import com.galmebex.kotlin.data.ClientCredentials;
import com.galmebex.kotlin.data.Clients;
import com.galmebex.kotlin.data.ContentType;
import com.galmebex.kotlin.data.Episode;
import com.galmebex.kotlin.data.IabPriceItem;
import com.galmebex.kotlin.data.PlayerInfo;
import com.galmebex.kotlin.data.Product;
import com.galmebex.kotlin.data.PromoBanner;
import com.galmebex.kotlin.data.Property;
import com.galmebex.kotlin.data.Rental;
import com.galmebex.kotlin.data.SalesRegion;
import com.galmebex.kotlin.data.Style;
import com.galmebex.kotlin.data.Subscription;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract and holding only static methods, so it is never instantiated and serves as a
 * shared set of parsing helpers. Callers pass raw JSON, and for the episode and area builders also
 * a Context used to reach the local caches.
 */
public abstract class ResponseParser {

    /**
     * Builds an Episode from one raw JSON item for both audio and non-audio lists. isAudio
     * fills the slot that other builders fill with the audio flag. The index is episodeIndex + 1,
     * so 0 gives "1". context must be a MainActivity, or the cast throws.
     */
    private static Episode createEpisode(Context context, String programId, int channelId, int episodeIndex, boolean isAudio, JSONObject jsonObject) {

        // Missing numeric fields fall back to the org.json defaults: optInt gives 0, optBoolean
        // gives false, and optDouble for "size" gives NaN rather than 0. The listened flag is
        // looked up per item id and programId, and the queued flag comes from the activity, so
        // each call does one cache lookup and one activity query per episode.
        return new Episode(
                jsonObject.optInt("id"),
                jsonObject.optString("title"),
                jsonObject.optInt("timeLength"),
                jsonObject.optBoolean("free"),
                jsonObject.optDouble("size"),
                jsonObject.optInt("format"),
                jsonObject.optString("publishedTime"),
                jsonObject.optString("updated_at"),
                jsonObject.optBoolean("has_episode_script"),
                String.valueOf(episodeIndex + 1),
                0L,
                "",
                new LocalCacheStore().hasListenRecord(context, jsonObject.optInt("id"), programId),
                ((MainActivity) context).isDownloadQueued(jsonObject.optInt("id")),
                false, isAudio, false,
                0L, false, -1, false,
                programId, String.valueOf(channelId),0,null,"","","","",null);
    }

    /**
     * Builds one row of the channel's display list from a source episode, either a chapter header
     * (isHeader true) or a section or flat row. With a null episode every copied field falls back
     * to 0, false or "", so a chapter without an episode still gets a titled row. The boolean
     * after chapterIndex is true only for rows of the first chapter (index 0); the flat list
     * passes -1, so none of its rows gets that flag.
     */
    private static Episode createChapterEpisode(Context context, String programId, String title, Episode episode, boolean isHeader, int chapterIndex) {

        // A null episode gives id 0, and that id 0 is still passed to the listen-record lookup and
        // the download-queue check below.
        int episodeId = (episode != null) ? episode.getId() : 0;

        return new Episode(
                episodeId,
                title,
                episode != null ? episode.getTimeLength() : 0L,
                episode != null && episode.isFree(),
                episode != null ? episode.getSize() : 0.0,
                episode != null ? episode.getFormat() : 0,
                episode != null ? episode.getPublishedTime() : "",
                episode != null ? episode.getUpdateAt() : "",
                episode != null && episode.getHasEpisodeScript(),
                episode != null ? episode.getEpisodeOrder() : "",
                0L, "",
                new LocalCacheStore().hasListenRecord(context, episodeId, programId),
                ((MainActivity) context).isDownloadQueued(episodeId),
                false,
                episode != null && episode.isOwnAudio(),
                false, 0L, isHeader, chapterIndex, chapterIndex == 0,
                programId, episode != null ? episode.getChannelId() : "",
                episode != null ? episode.getChannelTotal() : 0,
                null,
                episode != null ? episode.getCreatedAt() : "",
                episode != null ? episode.getChannelTitle() : "",
                episode != null ? episode.getChannelImgCover() : "",
                episode != null ? episode.getAuthorTitle() : "",
                null);
    }

    /**
     * Builds a summary Channel (author, display categories, styles, products, favourite flag and
     * grouping) from one channel object of the cached channel array. Most list parsers call it on
     * the result of findChannelObject.
     */
    public static Channel parseSingleChannel(JSONObject jsonObject) {

        // Null input returns null, so callers can pass a failed findChannelObject lookup straight
        // in and simply skip the null channel.
        if (jsonObject == null) return null;

        Channel channel = null;
        Author channelAuthor = null;
        List<Integer> channelDisplayCategories = new ArrayList<>();
        List<Style> channelStyles = new ArrayList<>();
        List<Product> channelProducts = new ArrayList<>();

        try {
            // isNull is true both for a missing key and for JSON null, so either leaves the author
            // null. If "author" holds something other than an object, getJSONObject throws and the
            // method returns null.
            if (!jsonObject.isNull("author")) {
                channelAuthor = new Author(
                        jsonObject.getJSONObject("author").optInt("id"),
                        jsonObject.getJSONObject("author").optString("title"),
                        jsonObject.getJSONObject("author").optString("imgAvatar"),
                        "",
                        ""
                );
            }

            // Entries are read with optInt, so a non-numeric entry becomes 0 instead of failing
            // the parse.
            if (!jsonObject.isNull("display_categories")) {
                JSONArray jsonArray = jsonObject.getJSONArray("display_categories");
                for (int i = 0; i < jsonArray.length(); i++) {
                    channelDisplayCategories.add(jsonArray.optInt(i));
                }
            }

            if (!jsonObject.isNull("styles")) {
                JSONArray jsonArray = jsonObject.getJSONArray("styles");
                for (int i = 0; i < jsonArray.length(); i++) {
                    channelStyles.add(new Style(jsonArray.optInt(i)));
                }
            }

            // Becomes true as soon as any product's productType equals ContentType.PRODUCT's
            // value. For example, products of types [RENT, PRODUCT] set it on the second item, and
            // later items cannot clear it.
            boolean hasPaidProduct = false;
            if (!jsonObject.isNull("products")) {
                JSONArray jsonArray = jsonObject.getJSONArray("products");
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (jsonArray.getJSONObject(i).optInt("productType") == ContentType.PRODUCT.getValue()) {
                        hasPaidProduct = true;
                    }
                    // The rental fields stay null when the key is missing or JSON null, and become
                    // an Integer otherwise, so a rental with 0 days can be told apart from no
                    // rental data at all.
                    channelProducts.add(
                            new Product(
                                    jsonArray.getJSONObject(i).optInt("id"),
                                    jsonArray.getJSONObject(i).optString("title"),
                                    jsonArray.getJSONObject(i).optInt("productType"),
                                    jsonArray.getJSONObject(i).optInt("points"),
                                    jsonArray.getJSONObject(i).optInt("view_points"),
                                    jsonArray.getJSONObject(i).isNull("rental_days") ? null : jsonArray.getJSONObject(i).optInt("rental_days"),
                                    jsonArray.getJSONObject(i).isNull("rental_viewing_limited") ? null : jsonArray.getJSONObject(i).optInt("rental_viewing_limited")
                            )
                    );
                }
            }

            // The favourite flag is taken from CacheManagerKt at parse time, so a channel parsed
            // before a favourite change keeps the old value until it is parsed again.
            channel = new Channel(
                    jsonObject.optInt("id"),
                    jsonObject.optString("title"),
                    jsonObject.optString("subtitle"),
                    jsonObject.optString("imgCover"),
                    jsonObject.optInt("category_id"),
                    jsonObject.optString("category_title"),
                    channelDisplayCategories,
                    jsonObject.optInt("total"),
                    jsonObject.optBoolean("active"),
                    jsonObject.optBoolean("episodes_serialize"),
                    jsonObject.optString("publishedTime"),
                    jsonObject.optBoolean("trial"),
                    jsonObject.optString("latest_at"),
                    jsonObject.optString("deleted_at"),
                    jsonObject.optInt("play_count"),
                    jsonObject.optInt("episode_count"),
                    jsonObject.optBoolean("hasFree"),
                    channelAuthor,
                    channelStyles,
                    channelProducts,
                    CacheManagerKt.isFavorite(jsonObject.optInt("id")),
                    jsonObject.optInt("grouping")
            );
            // The paid-product flag is not a constructor argument and is set afterwards from the
            // scan above.
            channel.setHasPackSalesItem(hasPaidProduct);

            return channel;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException. No statement after the constructor can throw one, so
        // channel is still null here and callers treat the channel as not found.
        return channel;
    }

    // Searches outward from the middle of the cached channel list, starting on the side where the id is expected.
    public static JSONObject findChannelObject(JSONArray jsonArray, int channelId, boolean isClient) {
        // A null array, for example a missing channel cache, means no channel can be found.
        if (jsonArray == null) return null;

        JSONObject channelObject = null;
        boolean isFound = false;

        try {
            // For an array of length 9 the pivot is index 4. That index is visited by both passes
            // below, which together cover every index, so a matching entry is found whatever the
            // order of the array.
            int pivotIndex = jsonArray.length() / 2;
            // An empty array makes getJSONObject(0) throw a JSONException. It is caught below, and
            // the method returns null.
            int pivotId = jsonArray.getJSONObject(jsonArray.length() / 2).optInt("id");
            // Comparing with the pivot's id only chooses which half is scanned first. When the
            // array is sorted by id this reaches the match sooner, and when several entries match,
            // the one found first on the chosen side is returned.
            if (channelId < pivotId) {
                for (int i = pivotIndex; i >= 0; i--) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // A match needs the same id and, unless isClient is true, an active channel.
                    // Client lookups therefore also return inactive channels.
                    if (jsonObject.optInt("id") == channelId &&
                            (isClient || jsonObject.optBoolean("active"))) {
                        isFound = true;
                        channelObject = jsonObject;
                        break;
                    }
                }
                // Only reached when the downward pass found nothing. The second pass restarts at
                // the pivot and scans upward to the end.
                if (!isFound) {
                    for (int i = pivotIndex; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject.optInt("id") == channelId &&
                                (isClient || jsonObject.optBoolean("active"))) {
                            channelObject = jsonObject;
                            break;
                        }
                    }
                }
            } else {
                for (int i = pivotIndex; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.optInt("id") == channelId &&
                            (isClient || jsonObject.optBoolean("active"))) {
                        isFound = true;
                        channelObject = jsonObject;
                        break;
                    }
                }
                // Mirror of the other branch: the upward pass failed, so the lower half is scanned
                // downward from the pivot.
                if (!isFound) {
                    for (int i = pivotIndex; i >= 0; i--) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject.optInt("id") == channelId &&
                                (isClient || jsonObject.optBoolean("active"))) {
                            channelObject = jsonObject;
                            break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return channelObject;
    }

    /**
     * Unlike findChannelObject, this scans the whole array and keeps overwriting the result, so
     * with two matching entries for id 7 the later one wins. With no match the empty default
     * Channel is returned rather than null.
     */
    public static Channel findChannel(JSONArray jsonArray, Area area, int channelId, boolean isClient) {

        Channel channel = new Channel();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Skips entries whose id differs, and also inactive ones unless isClient is true.
                if (jsonObject.optInt("id") != channelId ||
                        (!isClient && !jsonObject.optBoolean("active"))) {
                    continue;
                }

                Author channelAuthor = null;
                if (!jsonObject.isNull("author")) {
                    channelAuthor = new Author(
                            jsonObject.getJSONObject("author").optInt("id"),
                            jsonObject.getJSONObject("author").optString("title"),
                            jsonObject.getJSONObject("author").optString("imgAvatar"),
                            "",
                            ""
                    );
                }

                List<Product> channelProducts = new ArrayList<>();
                boolean hasPaidProduct = false;
                if (!jsonObject.isNull("products")) {
                    JSONArray jsonProducts = jsonObject.getJSONArray("products");
                    for (int j = 0; j < jsonProducts.length(); j++) {
                        if (jsonProducts.getJSONObject(j).optInt("productType") == ContentType.PRODUCT.getValue()) {
                            hasPaidProduct = true;
                        }
                        channelProducts.add(
                                new Product(
                                        jsonProducts.getJSONObject(j).optInt("id"),
                                        jsonProducts.getJSONObject(j).optString("title"),
                                        jsonProducts.getJSONObject(j).optInt("productType"),
                                        jsonProducts.getJSONObject(j).optInt("points"),
                                        jsonProducts.getJSONObject(j).optInt("view_points"),
                                        jsonProducts.getJSONObject(j).isNull("rental_days") ? null : jsonProducts.getJSONObject(j).optInt("rental_days"),
                                        jsonProducts.getJSONObject(j).isNull("rental_viewing_limited") ? null : jsonProducts.getJSONObject(j).optInt("rental_viewing_limited")
                                )
                        );
                    }
                }

                // This constructor takes the fixed tag "2P" and a fresh Area copying only the id
                // and display name of the given area. area must therefore be non-null whenever a
                // match exists.
                channel = new Channel(
                        jsonObject.optInt("id"),
                        jsonObject.optString("title"),
                        jsonObject.optString("subtitle"),
                        jsonObject.optString("imgCover"),
                        jsonObject.optInt("category_id"),
                        jsonObject.optString("category_title"),
                        jsonObject.optInt("total"),
                        jsonObject.optBoolean("active"),
                        jsonObject.optBoolean("episodes_serialize"),
                        jsonObject.optString("publishedTime"),
                        jsonObject.optBoolean("trial"),
                        jsonObject.optString("latest_at"),
                        jsonObject.optString("deleted_at"),
                        jsonObject.optInt("play_count"),
                        jsonObject.optInt("episode_count"),
                        jsonObject.optBoolean("hasFree"),
                        channelAuthor,
                        channelProducts,
                        "2P",
                        new Area(area.getId(), area.getDisplayName())
                );
                // As in parseSingleChannel, the paid-product flag is set from the product scan
                // after construction.
                channel.setHasPackSalesItem(hasPaidProduct);
            }

            return channel;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * Builds a PlayerInfo with audio episodes first and then non-audio ones, counts free audio
     * episodes, and settles ownership from programId. Every step is wrapped in a catch of
     * Exception, so cast and number-format failures are absorbed too, and the method returns
     * whatever playerInfo held when the failure happened.
     */
    public static PlayerInfo parsePlayerInfo(Context context, final boolean isClient, JSONObject jsonObject, String programId) {

        // Defaults used when the response lacks these parts: an empty PlayerInfo, an empty Author
        // whose title is reused below, and an empty list.
        EpisodeStore episodeStore = new EpisodeStore(context);
        PlayerInfo playerInfo = new PlayerInfo();
        Author author = new Author();
        List<Episode> episodeList = new ArrayList<>();

        try {
            int totalFreeCount;
            // Starts at 0. With no "episodes" key the non-audio numbering then begins at
            // "1". With 3 audio episodes it begins at "4", because the index below is
            // totalAudioItemCount + i + 1.
            int totalAudioItemCount = 0;
            int totalNonAudioItemCount = 0;
            // Only the author id and title are taken; the avatar and description slots get empty
            // strings.
            if (!jsonObject.isNull("author")) {
                author = new Author(
                        jsonObject.getJSONObject("author").optInt("id"),
                        jsonObject.getJSONObject("author").optString("title"),
                        "",
                        "",
                        ""
                );
            }

            // Without an "episodes" key no audio entries exist, the free count stays 0 and the
            // audio count keeps its initial value.
            if (!jsonObject.isNull("episodes")) {
                JSONArray jsonArray = jsonObject.getJSONArray("episodes");
                totalFreeCount = 0;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Audio rows get size 0.0 and an empty update time, and are numbered i + 1 in
                    // response order. Their channel id is the response's own id as a string, and
                    // the channel title and cover are copied into every episode.
                    Episode episode = new Episode(
                            jsonArray.getJSONObject(i).optInt("id"),
                            jsonArray.getJSONObject(i).optString("title"),
                            jsonArray.getJSONObject(i).optInt("timeLength"),
                            jsonArray.getJSONObject(i).optBoolean("free"),
                            0.0,
                            jsonArray.getJSONObject(i).optInt("format"),
                            jsonArray.getJSONObject(i).optString("publishedTime"),
                            "",
                            jsonArray.getJSONObject(i).optBoolean("has_episode_script"),
                            String.valueOf(i + 1),
                            0L, "",
                            new LocalCacheStore().hasListenRecord(context, jsonArray.getJSONObject(i).optInt("id"), programId),
                            ((MainActivity) context).isDownloadQueued(jsonArray.getJSONObject(i).optInt("id")),
                            false, true, false,
                            0L, false, 0, false,
                            programId,
                            String.valueOf(jsonObject.optInt("id")),
                            0, null,
                            "",
                            jsonObject.optString("title"),
                            jsonObject.optString("imgCover"),
                            author.getTitle(),
                            null);
                    episodeList.add(episode);
                    // Counts free audio episodes only. Non-audio entries are never counted, so
                    // with 10 audio episodes of which 3 are free the count passed on is 3.
                    if (jsonArray.getJSONObject(i).optBoolean("free")) {
                        totalFreeCount++;
                    }
                }
                // Applied while the list holds only audio episodes, because the non-audio ones are
                // appended afterwards.
                episodeStore.applyRecentPositions(episodeList, programId);
                // Recorded after the loop, so it equals the number of audio items and becomes the
                // offset for the non-audio numbering.
                totalAudioItemCount = episodeList.size();
            } else {
                totalFreeCount = 0;
            }
            // Non-audio rows skip the listen and download lookups and pass false for those flags.
            if (!jsonObject.isNull("nonAudioEpisodes")) {
                JSONArray jsonArray = jsonObject.getJSONArray("nonAudioEpisodes");
                totalNonAudioItemCount = jsonArray.length();
                for (int i = 0; i < jsonArray.length(); i++) {
                    episodeList.add(new Episode(
                            jsonArray.getJSONObject(i).optInt("id"),
                            jsonArray.getJSONObject(i).optString("title"),
                            jsonArray.getJSONObject(i).optInt("timeLength"),
                            jsonArray.getJSONObject(i).optBoolean("free"),
                            0.0,
                            jsonArray.getJSONObject(i).optInt("format"),
                            jsonArray.getJSONObject(i).optString("publishedTime"),
                            "",
                            jsonArray.getJSONObject(i).optBoolean("has_episode_script"),
                            String.valueOf(totalAudioItemCount + i + 1),
                            0L, "",
                            false, false, false, false, false,
                            0L, false, 0, false,
                            programId,
                            String.valueOf(jsonObject.optInt("id")),
                            0, null,
                            "",
                            jsonObject.optString("title"),
                            jsonObject.optString("imgCover"),
                            author.getTitle(),
                            null));
                }
            }
            // The two int slots receive 0 and the non-audio count. The owned flag starts false and
            // is settled by the branch below.
            playerInfo = new PlayerInfo(
                    jsonObject.optInt("id"),
                    jsonObject.optString("title"),
                    jsonObject.optString("subtitle"),
                    jsonObject.optString("imgCover"),
                    false,
                    jsonObject.optString("publishedTime"),
                    jsonObject.optBoolean("trial"),
                    author,
                    episodeList,
                    0,
                    totalNonAudioItemCount,
                    programId,
                    isClient,
                    false
            );
            // "2B" is tested first, so an id containing both tags follows the borrow-record path.
            // Borrowed programs are checked against local borrow records for this program and
            // channel id.
            if (programId.contains("2B")) {
                playerInfo.setOwn(new LocalCacheStore().hasBorrowRecord(context, programId, playerInfo.getId()));
            } else if (programId.contains("2P")) {
                // The number before the last "-" is the subscription key: "12-2P" gives
                // lastIndexOf 2, substring "12", key 12. An id without "-" or with a non-numeric
                // prefix throws here, and the broad catch below absorbs it.
                playerInfo.setOwn(CacheManagerKt.isSubscribed(Integer.parseInt(programId.substring(0, programId.lastIndexOf("-")))));
            } else {
                // Other ids get their access state from CacheManagerKt using the free-episode
                // count, and the PlayerInfo it returns replaces the local one.
                playerInfo = CacheManagerKt.applyAccessToPlayerInfo(playerInfo, totalFreeCount);
            }
            // Runs after ownership is settled so the download state is applied to the final
            // PlayerInfo object.
            playerInfo = episodeStore.fillDownloadStatus(playerInfo, programId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playerInfo;
    }

    /**
     * Rebuilds a PlayerInfo from a channel stored locally by LocalCacheStore instead of from a
     * response, returning null when no channel is stored for this programId and channelId. context
     * must be a MainActivity, because each episode's queued state is read through that cast.
     */
    public static PlayerInfo buildPlayerInfoFromChannel(Context context, boolean isClient, String programId, String channelId) {

        EpisodeStore episodeStore = new EpisodeStore(context);
        PlayerInfo playerInfo = null;
        List<Episode> episodeList;
        Channel channel = new LocalCacheStore().loadProductChannel(context, programId, channelId);
        if (channel != null) {
            // The stored channel's author must be non-null, since its getters are called without a
            // check.
            Author author = new Author(
                    channel.getAuthor().getId(),
                    channel.getAuthor().getTitle(),
                    channel.getAuthor().getImgAvatar(),
                    channel.getAuthor().getDescription(),
                    channel.getAuthor().getDescriptionHtml()
            );
            episodeList = new ArrayList<>();
            int freeCount = 0;

            for (int i = 0; i < channel.getEpisodes().size(); i++) {
                // Episodes are numbered i + 1 in stored order and take their playback URL from
                // EpisodeStore for this channelId. The listened and downloading slots are passed
                // false here and filled by the setters right after.
                Episode episode = new Episode(
                        channel.getEpisodes().get(i).getId(),
                        channel.getEpisodes().get(i).getTitle(),
                        channel.getEpisodes().get(i).getTimeLength(),
                        channel.getEpisodes().get(i).isFree(),
                        0.0,
                        channel.getEpisodes().get(i).getFormat(),
                        channel.getEpisodes().get(i).getPublishedTime(),
                        "",
                        channel.getEpisodes().get(i).getHasEpisodeScript(),
                        String.valueOf(i + 1),
                        0L,
                        episodeStore.getEpisodeUrl(channel.getEpisodes().get(i).getId(), channelId),
                        false, false, false,
                        channel.getEpisodes().get(i).isOwnAudio(),
                        false, 0L, false,
                        0, false,
                        channelId,
                        String.valueOf(channel.getId()),
                        0, null, "",
                        channel.getTitle(),
                        channel.getImgCover(),
                        author.getTitle(),
                        null);
                // Listen records are keyed by episode id and channelId, the same key used for the
                // recent positions below.
                episode.setListened(new LocalCacheStore().hasListenRecord(context, episode.getId(), channelId));
                episode.setDownloading(((MainActivity) context).isDownloadQueued(episode.getId()));
                episodeList.add(episode);
                // Free episodes are counted so the access check in the final branch can use the
                // count.
                if (episode.isFree()) {
                    freeCount++;
                }
            }

            // The list returned by applyRecentPositions replaces the built list, so PlayerInfo
            // receives its result.
            episodeList = new EpisodeStore(context).applyRecentPositions(episodeList, channelId);

            // Both count slots are 0 because stored channels here carry no separate non-audio
            // list.
            playerInfo = new PlayerInfo(
                    channel.getId(),
                    channel.getTitle(),
                    channel.getSubTitle(),
                    channel.getImgCover(),
                    false,
                    channel.getPublishedTime(),
                    channel.isTrial(),
                    author,
                    episodeList,
                    0, 0,
                    channelId, isClient, false);

            // Same ownership rules as parsePlayerInfo, keyed on channelId: "2B" reads borrow
            // records and "2P" reads the subscription for the number before the last "-". Unlike
            // there, a malformed id throws out of this method.
            if (channelId.contains("2B")) {
                playerInfo.setOwn(new LocalCacheStore().hasBorrowRecord(context, channelId, playerInfo.getId()));
            } else if (channelId.contains("2P")) {
                playerInfo.setOwn(CacheManagerKt.isSubscribed(Integer.parseInt(channelId.substring(0, channelId.lastIndexOf("-")))));
            } else {
                playerInfo = CacheManagerKt.applyAccessToPlayerInfo(playerInfo, freeCount);
            }
            // Download status is filled last, after ownership has been decided.
            playerInfo = episodeStore.fillDownloadStatus(playerInfo, channelId);
        }
        return playerInfo;
    }

    /**
     * Parses the client list and its banners. Both "clients" and "banners" arrays are required,
     * and a null response returns the empty default.
     */
    public static Clients parseClients(JSONObject response) {

        Clients clients = new Clients();

        if (response != null) {
            try {
                // A missing "clients" or "banners" key throws, and the catch returns the empty
                // Clients, so one bad field loses both lists.
                JSONArray clientsInfo = response.getJSONArray("clients");
                List<Client> clientList = new ArrayList<>();
                for (int i = 0; i < clientsInfo.length(); i++) {

                    int id = clientsInfo.getJSONObject(i).optInt("id");
                    String cid = clientsInfo.getJSONObject(i).optString("cid");
                    String displayName = clientsInfo.getJSONObject(i).optString("display_name");
                    int clientCategoryId = clientsInfo.getJSONObject(i).optInt("client_category_id");
                    boolean categoryEnable = clientsInfo.getJSONObject(i).optBoolean("category_enable");
                    String introduction = clientsInfo.getJSONObject(i).optString("introduction");
                    int singleAuthTime = clientsInfo.getJSONObject(i).optInt("single_auth_time");

                    // An explicit "" fallback for the logo; the other optString reads also give ""
                    // when a key is missing.
                    String logo = clientsInfo.getJSONObject(i).optString("logo", "");
                    String description = clientsInfo.getJSONObject(i).optString("description");
                    String websiteTitle = clientsInfo.getJSONObject(i).optString("website_title");
                    String website = clientsInfo.getJSONObject(i).optString("website");
                    // Each client must carry a "client_category" object, or the whole parse fails.
                    // weight is read with optInt, so a missing weight boxes to 0, never null.
                    int categoryId = clientsInfo.getJSONObject(i).getJSONObject("client_category").optInt("id");
                    String categoryName = clientsInfo.getJSONObject(i).getJSONObject("client_category").optString("name");
                    Integer categoryWeight = clientsInfo.getJSONObject(i).getJSONObject("client_category").optInt("weight");
                    ClientCategory clientCategory = new ClientCategory(categoryId, categoryName, categoryWeight);
                    clientList.add(new Client(id, cid, displayName, clientCategoryId, categoryEnable, introduction, singleAuthTime, logo, description, websiteTitle, website, clientCategory));
                }

                // Banners use the eight-string form: id, title, type, message, image, code, action
                // type and action.
                List<Banner> banners = new ArrayList<>();
                JSONArray bannersInfo = response.getJSONArray("banners");
                for (int i = 0; i < bannersInfo.length(); i++) {
                    int id = bannersInfo.getJSONObject(i).optInt("id");

                    String title = bannersInfo.getJSONObject(i).optString("title");

                    String type = bannersInfo.getJSONObject(i).optString("type");

                    String txtMessage = bannersInfo.getJSONObject(i).optString("txtMessage");

                    String imgBanner = bannersInfo.getJSONObject(i).optString("imgBanner");

                    String txtCode = bannersInfo.getJSONObject(i).optString("txtCode");

                    String actionType = bannersInfo.getJSONObject(i).optString("actionType");

                    String action = bannersInfo.getJSONObject(i).optString("action");

                    banners.add(new Banner(id, title, type, txtMessage, imgBanner, txtCode, actionType, action));
                }
                // Returned inside the try, so any failure before this point gives the empty
                // default instead of a partially filled result.
                return new Clients(clientList, banners);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return clients;
    }

    /**
     * Builds an Area's detail: its information and purchase banners, categories and blocks
     * resolved against the cached channel array, the area banners, and the in-app price items. Any
     * JSONException returns the empty default Area and drops everything parsed so far.
     */
    public static Area parseArea(Context context, JSONObject jsonObject) {
        Area area = new Area();
        try {
            PromoBanner informationBanner = null;
            PromoBanner purchaseBanner = null;
            JSONArray channelsInfo = new JSONArray();
            // The cache is read twice, once for the null check and once to parse it. When absent,
            // the empty array makes every findChannelObject call return null, so categories and
            // blocks end up with no channels.
            if (new LocalCacheStore().loadChannelsCache(context) != null) {
                channelsInfo = new JSONArray(new LocalCacheStore().loadChannelsCache(context));
            }

            // "information" must be an object or the whole Area fails; only its "android" entry is
            // optional.
            if (!jsonObject.getJSONObject("information").isNull("android")) {
                JSONObject jsonBanner = jsonObject.getJSONObject("information").getJSONObject("android");
                informationBanner = new PromoBanner(new Banner(
                        jsonBanner.optInt("id"),
                        jsonBanner.optString("title"),
                        jsonBanner.optString("type"),
                        jsonBanner.optString("txtMessage"),
                        jsonBanner.optString("imgBanner"),
                        jsonBanner.optString("txtCode"),
                        jsonBanner.optString("txtHTML"),
                        jsonBanner.optString("actionType"),
                        jsonBanner.optString("action")));
            }

            // The same rule holds for "purchase": the object is required and its "android" banner
            // is optional.
            if (!jsonObject.getJSONObject("purchase").isNull("android")) {
                JSONObject jsonBanner = jsonObject.getJSONObject("purchase").getJSONObject("android");
                purchaseBanner = new PromoBanner(new Banner(
                        jsonBanner.optInt("id"),
                        jsonBanner.optString("title"),
                        jsonBanner.optString("type"),
                        jsonBanner.optString("txtMessage"),
                        jsonBanner.optString("imgBanner"),
                        jsonBanner.optString("txtCode"),
                        jsonBanner.optString("txtHTML"),
                        jsonBanner.optString("actionType"),
                        jsonBanner.optString("action")));
            }

            List<Category> categories = new ArrayList<>();
            // Every category must carry a "channels" array whose items hold a channel_id.
            if (!jsonObject.isNull("categories")) {
                for (int i = 0; i < jsonObject.getJSONArray("categories").length(); i++) {
                    JSONObject categoryObj = jsonObject.getJSONArray("categories").getJSONObject(i);

                    List<Channel> channels = new ArrayList<>();
                    for (int j = 0; j < categoryObj.getJSONArray("channels").length(); j++) {

                        // Looked up with isClient false, so inactive or unknown channels are
                        // dropped rather than shown.
                        Channel channel = parseSingleChannel(findChannelObject(channelsInfo, categoryObj.getJSONArray("channels").getJSONObject(j).optInt("channel_id"), false));
                        if (channel != null) {
                            channels.add(channel);
                        }
                    }

                    // Area categories get weight 0 and no subcategories; only the channel list is
                    // filled.
                    categories.add(new Category(
                            jsonObject.getJSONArray("categories").getJSONObject(i).optInt("id"),
                            jsonObject.getJSONArray("categories").getJSONObject(i).optString("title"),
                            0,
                            channels, null));
                }
            }

            List<Banner> areaBanners = new ArrayList<>();
            // type and actionType are read as ints and turned into strings, so 3 becomes "3" and a
            // missing value becomes "0".
            if (!jsonObject.isNull("area_banners")) {
                for (int i = 0; i < jsonObject.getJSONArray("area_banners").length(); i++) {
                    areaBanners.add(
                            new Banner(
                                    jsonObject.getJSONArray("area_banners").getJSONObject(i).optInt("id"),
                                    String.valueOf(jsonObject.getJSONArray("area_banners").getJSONObject(i).optInt("type")),
                                    jsonObject.getJSONArray("area_banners").getJSONObject(i).optString("url"),
                                    String.valueOf(jsonObject.getJSONArray("area_banners").getJSONObject(i).optInt("actionType")),
                                    jsonObject.getJSONArray("area_banners").getJSONObject(i).optString("action")
                            )
                    );
                }
            }

            List<Block> areaBlocks = new ArrayList<>();
            // Each block needs a "channels" array and resolves its channel ids the same way as the
            // categories above.
            if (!jsonObject.isNull("area_blocks")) {
                for (int i = 0; i < jsonObject.getJSONArray("area_blocks").length(); i++) {
                    JSONObject jsonBlock = jsonObject.getJSONArray("area_blocks").getJSONObject(i);
                    List<Channel> blockChannels = new ArrayList<>();
                    for (int j = 0; j < jsonBlock.getJSONArray("channels").length(); j++) {

                        Channel channel = parseSingleChannel(findChannelObject(channelsInfo, jsonBlock.getJSONArray("channels").getJSONObject(j).optInt("channel_id"), false));
                        if (channel != null) {
                            blockChannels.add(channel);
                        }
                    }
                    // Area blocks get an empty subtitle and 0 in the slot after amount.
                    areaBlocks.add(
                            new Block(
                                    jsonBlock.optInt("id"),
                                    jsonBlock.optString("title"),
                                    "",
                                    jsonBlock.optInt("type"),
                                    jsonBlock.optString("cover"),
                                    jsonBlock.optString("description"),
                                    jsonBlock.optInt("weight"),
                                    jsonBlock.optInt("amount"),
                                    0,
                                    blockChannels
                            )
                    );
                }
            }

            AreaPriceItem areaPriceItem = null;
            List<IabPriceItem> iabPriceItems = new ArrayList<>();
            // "products" must be an object; without a "googleIAB" entry the price item stays null,
            // unlike parseAreas, which always builds one.
            if (!jsonObject.getJSONObject("products").isNull("googleIAB")) {
                for (int i = 0; i < jsonObject.getJSONObject("products").getJSONArray("googleIAB").length(); i++) {
                    iabPriceItems.add(
                            new IabPriceItem(
                                    jsonObject.getJSONObject("products").getJSONArray("googleIAB").getJSONObject(i).optInt("id"),
                                    jsonObject.getJSONObject("products").getJSONArray("googleIAB").getJSONObject(i).optString("title"),
                                    jsonObject.getJSONObject("products").getJSONArray("googleIAB").getJSONObject(i).optString("payment_id"),
                                    jsonObject.getJSONObject("products").getJSONArray("googleIAB").getJSONObject(i).optInt("points"),
                                    jsonObject.getJSONObject("products").getJSONArray("googleIAB").getJSONObject(i).optString("period"),
                                    jsonObject.getJSONObject("products").getJSONArray("googleIAB").getJSONObject(i).optInt("productType")
                            )
                    );
                }
                areaPriceItem = new AreaPriceItem(iabPriceItems);
            }

            return new Area(
                    jsonObject.optInt("id"),
                    jsonObject.optString("display_name"),
                    jsonObject.optString("description"),
                    jsonObject.optString("feature"),
                    jsonObject.optString("belt_title"),
                    jsonObject.optString("belt_content"),
                    jsonObject.optInt("starts_at"),
                    jsonObject.optInt("ends_at"),
                    categories,
                    informationBanner,
                    purchaseBanner,
                    areaBanners,
                    areaBlocks,
                    areaPriceItem
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return area;
    }

    /**
     * Parses the list of areas together with the shared banners. Unlike the other parsers, it
     * returns null on a JSONException instead of an empty object.
     */
    public static Areas parseAreas(JSONObject response) {

        try {
            List<Area> areas = new ArrayList<>();
            // The play-store banner defaults to an empty PromoBanner, while the information and
            // purchase banners default to null.
            PromoBanner playStoreInfo = new PromoBanner();
            PromoBanner informationBanner = null;
            PromoBanner purchaseBanner = null;

            if (!response.isNull("areas")) {
                for (int i = 0; i < response.getJSONArray("areas").length(); i++) {

                    JSONObject jsonArea = response.getJSONArray("areas").getJSONObject(i);

                    List<IabPriceItem> iabPriceItems = new ArrayList<>();
                    // IabPriceItem
                    if (!jsonArea.getJSONObject("products").isNull("googleIAB")) {
                        // Price items are built per area, and each area must have a "products"
                        // object.
                        for (int j = 0; j < jsonArea.getJSONObject("products").getJSONArray("googleIAB").length(); j++) {
                            iabPriceItems.add(
                                    new IabPriceItem(
                                            jsonArea.getJSONObject("products").getJSONArray("googleIAB").getJSONObject(j).optInt("id"),
                                            jsonArea.getJSONObject("products").getJSONArray("googleIAB").getJSONObject(j).optString("title"),
                                            jsonArea.getJSONObject("products").getJSONArray("googleIAB").getJSONObject(j).optString("payment_id"),
                                            jsonArea.getJSONObject("products").getJSONArray("googleIAB").getJSONObject(j).optInt("points"),
                                            jsonArea.getJSONObject("products").getJSONArray("googleIAB").getJSONObject(j).optString("period"),
                                            jsonArea.getJSONObject("products").getJSONArray("googleIAB").getJSONObject(j).optInt("productType")
                                    )
                            );
                        }
                    }

                    // Every area gets an AreaPriceItem, holding an empty list when "googleIAB" is
                    // absent, so callers never see null here.
                    areas.add(
                            new Area(
                                    jsonArea.optInt("id"),
                                    jsonArea.optString("aid"),
                                    jsonArea.optString("display_name"),
                                    jsonArea.optString("imgCover"),
                                    jsonArea.optString("description"),
                                    jsonArea.optInt("starts_at"),
                                    jsonArea.optInt("ends_at"),
                                    new AreaPriceItem(iabPriceItems)
                            )
                    );
                }
            }

            // The "information.android" banner fills the play-store slot; the information slot
            // comes from "about" below.
            if (!response.isNull("information")) {
                if (!response.getJSONObject("information").isNull("android")) {
                    JSONObject jsonBanner = response.getJSONObject("information").getJSONObject("android");
                    playStoreInfo = new PromoBanner(new Banner(
                            jsonBanner.optInt("id"),
                            jsonBanner.optString("title"),
                            jsonBanner.optString("type"),
                            jsonBanner.optString("txtMessage"),
                            jsonBanner.optString("imgBanner"),
                            jsonBanner.optString("txtCode"),
                            jsonBanner.optString("txtHTML"),
                            jsonBanner.optString("actionType"),
                            jsonBanner.optString("action")));
                }
            }

            // "about" is read directly as a banner object, with no "android" level.
            if (!response.isNull("about")) {
                JSONObject jsonObject = response.getJSONObject("about");
                informationBanner = new PromoBanner(new Banner(
                        jsonObject.optInt("id"),
                        jsonObject.optString("title"),
                        jsonObject.optString("type"),
                        jsonObject.optString("txtMessage"),
                        jsonObject.optString("imgBanner"),
                        jsonObject.optString("txtCode"),
                        jsonObject.optString("txtHTML"),
                        jsonObject.optString("actionType"),
                        jsonObject.optString("action")));
            }

            if (!response.isNull("purchase")) {
                if (!response.getJSONObject("purchase").isNull("android")) {
                    JSONObject jsonBanner = response.getJSONObject("purchase").getJSONObject("android");
                    purchaseBanner = new PromoBanner(new Banner(
                            jsonBanner.optInt("id"),
                            jsonBanner.optString("title"),
                            jsonBanner.optString("type"),
                            jsonBanner.optString("txtMessage"),
                            jsonBanner.optString("imgBanner"),
                            jsonBanner.optString("txtCode"),
                            jsonBanner.optString("txtHTML"),
                            jsonBanner.optString("actionType"),
                            jsonBanner.optString("action")));
                }
            }

            // The order is areas, then the about banner, then the play-store banner, then the
            // purchase banner.
            return new Areas(areas, informationBanner, playStoreInfo, purchaseBanner);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one client's page: banners, categories and blocks of channels resolved from the cache
     * as client channels with copy and borrow counts, plus credentials. The id comes from the
     * clientId argument, not from the response.
     */
    public static Client parseClient(Context context, int clientId, JSONObject response) {
        Client client = new Client();
        try {
            // A missing cache leaves channelsInfo null, so no channel is found for any id.
            String channelCache = new LocalCacheStore().loadChannelsCache(context);
            JSONArray channelsInfo = (channelCache != null) ? new JSONArray(channelCache) : null;
            List<Banner> banners = new ArrayList<>();
            // has is true even when the key holds JSON null, in which case getJSONArray throws and
            // the whole method returns the empty Client.
            if (response.has("client_banners")) {
                JSONArray jsonArray = response.getJSONArray("client_banners");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // The numeric type and actionType are stringified, as in the area banners.
                    banners.add(new Banner(
                            jsonArray.getJSONObject(i).optInt("id"),
                            String.valueOf(jsonArray.getJSONObject(i).optInt("type")),
                            jsonArray.getJSONObject(i).optString("url"),
                            String.valueOf(jsonArray.getJSONObject(i).optInt("actionType")),
                            jsonArray.getJSONObject(i).optString("action")
                    ));
                }
            }

            List<Category> categories = new ArrayList<>();
            if (response.has("categories")) {
                JSONArray jsonArray = response.getJSONArray("categories");
                for (int i = 0; i < jsonArray.length(); i++) {
                    List<Channel> channels = new ArrayList<>();
                    if (jsonArray.getJSONObject(i).has("channels")) {
                        for (int j = 0; j < jsonArray.getJSONObject(i).getJSONArray("channels").length(); j++) {
                            // Client lookups pass isClient true, so inactive channels are kept.
                            // total_copy and borrow_records_count go into the channel's
                            // ClientAssets as limit and borrow count.
                            Channel channel = parseClientChannel(findChannelObject(channelsInfo, jsonArray.getJSONObject(i).getJSONArray("channels").getJSONObject(j).optInt("channel_id"), true), jsonArray.getJSONObject(i).getJSONArray("channels").getJSONObject(j).optInt("total_copy"), jsonArray.getJSONObject(i).getJSONArray("channels").getJSONObject(j).optInt("borrow_records_count"));
                            if (channel != null) {
                                channels.add(channel);
                            }
                        }
                    }
                    categories.add(new Category(
                            jsonArray.getJSONObject(i).optInt("id"),
                            jsonArray.getJSONObject(i).optString("title"),
                            0,
                            channels, null));
                }
            }

            List<Block> blocks = new ArrayList<>();
            if (response.has("client_blocks")) {
                JSONArray jsonArray = response.getJSONArray("client_blocks");
                // Each block that has assets gets its own list of channels.
                List<Channel> channels = new ArrayList<>();
                // Overwritten for every asset, so a block's id ends up as the id of the last asset
                // in its list.
                int assetId = 0;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Blocks whose client_assets is missing or JSON null are skipped entirely and
                    // add no Block.
                    if (!jsonArray.getJSONObject(i).isNull("client_assets")) {
                        JSONArray channelArray = jsonArray.getJSONObject(i).getJSONArray("client_assets");
                        channels = new ArrayList<>();
                        for (int j = 0; j < channelArray.length(); j++) {
                            assetId = channelArray.getJSONObject(j).optInt("id");
                            Channel channel = parseClientChannel(findChannelObject(channelsInfo, channelArray.getJSONObject(j).optInt("channel_id"), true), channelArray.getJSONObject(j).optInt("total_copy"), channelArray.getJSONObject(j).optInt("borrow_records_count"));
                            if (channel != null) {
                                channels.add(channel);
                            }
                        }
                        // This two-argument Block carries only the id and the channels; no title
                        // or layout fields are read for client blocks.
                        blocks.add(new Block(assetId, channels));
                    }
                }
            }

            List<ClientCredentials> credentialsList = new ArrayList<>();
            if (response.has("credentials")) {
                JSONArray jsonArray = response.getJSONArray("credentials");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // With a "uid" key the third field is the uid; otherwise it falls back to the
                    // "metadata" string, so the same slot holds either value.
                    if (jsonArray.getJSONObject(i).has("uid")) {
                        credentialsList.add(
                                new ClientCredentials(
                                        jsonArray.getJSONObject(i).optInt("id"),
                                        jsonArray.getJSONObject(i).optInt("type"),
                                        jsonArray.getJSONObject(i).optString("uid"),
                                        jsonArray.getJSONObject(i).optString("error_title"),
                                        jsonArray.getJSONObject(i).optString("error_message")
                                )
                        );
                    } else {
                        credentialsList.add(
                                new ClientCredentials(
                                        jsonArray.getJSONObject(i).optInt("id"),
                                        jsonArray.getJSONObject(i).optInt("type"),
                                        jsonArray.getJSONObject(i).optString("metadata"),
                                        jsonArray.getJSONObject(i).optString("error_title"),
                                        jsonArray.getJSONObject(i).optString("error_message")
                                )
                        );
                    }
                }
            }

            // The cid and names come from the response, while the id is the one the caller passed.
            return new Client(
                    clientId,
                    response.optString("cid"),
                    response.optString("display_name"),
                    response.optString("description"),
                    banners,
                    categories,
                    blocks,
                    credentialsList
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return client;
    }

    /**
     * Parses the user's property: favourited episodes and channels resolved from the cached
     * channel array, subscriptions named after cached subscription areas, and rentals. On failure,
     * the fields set so far stay on the returned Property.
     */
    public static Property parseProperty(JSONObject response) {

        Property property = new Property();

        try {

            // Uses the application instance as Context, so this can run without an activity. A
            // missing cache makes every lookup return null, and no favourites are listed.
            String channelCache = new LocalCacheStore().loadChannelsCache(JinFMApplication.getInstance());
            JSONArray channelsInfo = (channelCache != null) ? new JSONArray(channelCache) : null;

            List<Channel> favoritePrograms = new ArrayList<>();

            if (!response.isNull("episodes")) {
                for (int i = 0; i < response.getJSONArray("episodes").length(); i++) {

                    // Each entry groups favourite episodes of one channel and is resolved with
                    // isClient true, so inactive channels still appear.
                    Channel program = parseSingleChannel(findChannelObject(channelsInfo, response.getJSONArray("episodes").getJSONObject(i).optInt("channel_id"), true));
                    if (program != null) {
                        JSONObject jsonObject = response.getJSONArray("episodes").getJSONObject(i);
                        // The nested "episodes" holds episode ids. Their count, for example 3 for
                        // [4, 9, 12], becomes the item count passed below.
                        List<Integer> episodeIds = new ArrayList<>();
                        if (!jsonObject.isNull("episodes")) {
                            for (int j = 0; j < jsonObject.getJSONArray("episodes").length(); j++) {
                                episodeIds.add(jsonObject.getJSONArray("episodes").optInt(j));
                            }
                        }

                        // Episode favourites pass 0 points and the list of favourited ids, and
                        // take title, cover and author from the cached channel.
                        favoritePrograms.add(
                                new Channel(
                                        String.valueOf(response.getJSONArray("episodes").getJSONObject(i).optInt("id")),
                                        0,
                                        response.getJSONArray("episodes").getJSONObject(i).optInt("channel_id"),
                                        response.getJSONArray("episodes").getJSONObject(i).optString("created_at"),
                                        program.getTitle(),
                                        program.getImgCover(),
                                        program.getEpisodeCount(),
                                        program.getPublishedTime(),
                                        program.getLatestAt(),
                                        program.isHasFree(),
                                        program.getAuthor(),
                                        ContentType.EPISODE,
                                        episodeIds,
                                        episodeIds.size(),
                                        null,
                                        program.getGrouping()));
                    }
                }
            }

            if (!response.isNull("channels")) {
                for (int i = 0; i < response.getJSONArray("channels").length(); i++) {

                    // Whole-channel favourites use the same lookup, and their entries are skipped
                    // when the channel is not cached.
                    Channel program = parseSingleChannel(findChannelObject(channelsInfo, response.getJSONArray("channels").getJSONObject(i).optInt("channel_id"), true));
                    if (program != null) {
                        // Channel favourites keep their points, pass no id list, and use the
                        // channel's episode count as the item count.
                        favoritePrograms.add(
                                new Channel(
                                        String.valueOf(response.getJSONArray("channels").getJSONObject(i).optInt("id")),
                                        response.getJSONArray("channels").getJSONObject(i).optInt("points"),
                                        response.getJSONArray("channels").getJSONObject(i).optInt("channel_id"),
                                        response.getJSONArray("channels").getJSONObject(i).optString("created_at"),
                                        program.getTitle(),
                                        program.getImgCover(),
                                        program.getEpisodeCount(),
                                        program.getPublishedTime(),
                                        program.getLatestAt(),
                                        program.isHasFree(),
                                        program.getAuthor(),
                                        ContentType.EPISODE,
                                        null,
                                        program.getEpisodeCount(),
                                        null,
                                        program.getGrouping()));
                    }
                }
            }
            // Both kinds of favourite share one list, episode groups first and then channels.
            property.setChannels(favoritePrograms);

            if (!response.isNull("subscriptions")) {
                List<Subscription> subscriptions = new ArrayList<>();
                for (int i = 0; i < response.getJSONArray("subscriptions").length(); i++) {
                    // The area is looked up among the cached subscription areas. When it is not
                    // found the subscription keeps empty name and cover strings.
                    Area area = findArea(CacheManagerKt.loadSubscriptions(), response.getJSONArray("subscriptions").getJSONObject(i).optInt("area_id"));
                    subscriptions.add(
                            new Subscription(
                                    response.getJSONArray("subscriptions").getJSONObject(i).optString("id"),
                                    response.getJSONArray("subscriptions").getJSONObject(i).optInt("area_id"),
                                    response.getJSONArray("subscriptions").getJSONObject(i).optInt("subscription_type"),
                                    response.getJSONArray("subscriptions").getJSONObject(i).optBoolean("autoRenew"),
                                    response.getJSONArray("subscriptions").getJSONObject(i).optString("startServiceTime"),
                                    response.getJSONArray("subscriptions").getJSONObject(i).optString("lastServiceTime"),
                                    response.getJSONArray("subscriptions").getJSONObject(i).optString("created_at"),
                                    (area != null) ? area.getDisplayName() : "",
                                    (area != null) ? area.getImgCover() : ""
                            )
                    );
                    property.setSubscriptions(subscriptions);
                }
            }

            // Rentals are stored as given; buildRentalChannels turns them into channels later.
            if (!response.isNull("rentals")) {
                List<Rental> rentals = new ArrayList<>();
                for (int i = 0; i < response.getJSONArray("rentals").length(); i++) {
                    rentals.add(
                            new Rental(
                                    response.getJSONArray("rentals").getJSONObject(i).optString("id"),
                                    response.getJSONArray("rentals").getJSONObject(i).optInt("channel_id"),
                                    response.getJSONArray("rentals").getJSONObject(i).optString("startServiceTime"),
                                    response.getJSONArray("rentals").getJSONObject(i).optString("lastServiceTime"),
                                    response.getJSONArray("rentals").getJSONObject(i).isNull("startLookingTime") ?
                                            "" : response.getJSONArray("rentals").getJSONObject(i).optString("startLookingTime"),
                                    response.getJSONArray("rentals").getJSONObject(i).isNull("endLookingTime") ?
                                            "" : response.getJSONArray("rentals").getJSONObject(i).optString("endLookingTime"),
                                    response.getJSONArray("rentals").getJSONObject(i).optInt("looking_period"),
                                    response.getJSONArray("rentals").getJSONObject(i).optBoolean("isExpired"),
                                    response.getJSONArray("rentals").getJSONObject(i).optString("created_at")
                            )
                    );
                    property.setRentals(rentals);
                }
            }

            return property;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return property;
    }

    /**
     * Turns the property's rentals into display channels by looking each channel up in the cache.
     * Rentals whose channel is not cached are dropped.
     */
    public static List<Channel> buildRentalChannels(Property property) {

        List<Channel> rentals = new ArrayList<>();

        try {

            String channelCache = new LocalCacheStore().loadChannelsCache(JinFMApplication.getInstance());
            // Here an empty cache string counts as missing as well, so the lookups get null rather
            // than a parse error.
            JSONArray channelsInfo = (channelCache != null && !channelCache.isEmpty()) ? new JSONArray(channelCache) : null;

            if (property != null && property.getRentals() != null) {
                for (int i = 0; i < property.getRentals().size(); i++) {

                    Channel channel = parseSingleChannel(findChannelObject(channelsInfo, property.getRentals().get(i).getChannelId(), true));
                    if (channel != null) {
                        // Rental channels use ContentType.RENT, 0 points and 0 items, and copy
                        // title, cover and author from the cached channel.
                        rentals.add(
                                new Channel(
                                        property.getRentals().get(i).getId(),
                                        0,
                                        property.getRentals().get(i).getChannelId(),
                                        property.getRentals().get(i).getCreatedAt(),
                                        channel.getTitle(),
                                        channel.getImgCover(),
                                        channel.getEpisodeCount(),
                                        channel.getPublishedTime(),
                                        channel.getLatestAt(),
                                        channel.isHasFree(),
                                        channel.getAuthor(),
                                        ContentType.RENT,
                                        null,
                                        0,
                                        null,
                                        channel.getGrouping()));
                    }
                }

                // The built list goes through CacheManagerKt.attachRentals, and its result is
                // returned instead of the raw list.
                return CacheManagerKt.attachRentals(null, rentals);
            } else {
                // A null property or null rentals gives the empty list without calling
                // CacheManagerKt.
                return rentals;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rentals;
    }

    /**
     * Builds channels for every active entry of a channel array. A JSONException stops the loop,
     * and the channels parsed before it are still returned.
     */
    public static ArrayList<Channel> parseChannels(JSONArray jsonArray) {
        ArrayList<Channel> channels = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {

                Channel channel = null;
                JSONObject channelObj = jsonArray.getJSONObject(i);

                // Inactive channels are skipped, as are entries without "active", since optBoolean
                // defaults to false.
                if (!channelObj.optBoolean("active")) {
                    continue;
                }

                Author channelAuthor = null;
                if (!channelObj.isNull("author")) {
                    channelAuthor = new Author(
                            channelObj.getJSONObject("author").optInt("id"),
                            channelObj.getJSONObject("author").optString("title"),
                            channelObj.getJSONObject("author").optString("imgAvatar"),
                            "",
                            ""
                    );
                }

                List<Integer> channelDisplayCategories = new ArrayList<>();
                if (!channelObj.isNull("display_categories")) {
                    JSONArray jsonArr = channelObj.getJSONArray("display_categories");
                    for (int j = 0; j < jsonArr.length(); j++) {
                        channelDisplayCategories.add(jsonArr.optInt(j));
                    }
                }

                List<Product> channelProducts = new ArrayList<>();
                // Same paid-product scan as parseSingleChannel: any product whose type equals
                // PRODUCT's value sets the flag.
                boolean hasPaidProduct = false;
                if (!channelObj.isNull("products")) {
                    JSONArray jsonArr = channelObj.getJSONArray("products");
                    for (int j = 0; j < jsonArr.length(); j++) {
                        if (jsonArr.getJSONObject(j).optInt("productType") == ContentType.PRODUCT.getValue()) {
                            hasPaidProduct = true;
                        }
                        channelProducts.add(
                                new Product(
                                        jsonArr.getJSONObject(j).optInt("id"),
                                        jsonArr.getJSONObject(j).optString("title"),
                                        jsonArr.getJSONObject(j).optInt("productType"),
                                        jsonArr.getJSONObject(j).optInt("points"),
                                        jsonArr.getJSONObject(j).optInt("view_points"),
                                        jsonArr.getJSONObject(j).isNull("rental_days") ? null : jsonArr.getJSONObject(j).optInt("rental_days"),
                                        jsonArr.getJSONObject(j).isNull("rental_viewing_limited") ? null : jsonArr.getJSONObject(j).optInt("rental_viewing_limited")
                                )
                        );
                    }
                }

                List<Style> channelStyles = new ArrayList<>();
                if (!channelObj.isNull("styles")) {
                    JSONArray jsonArr = channelObj.getJSONArray("styles");
                    for (int j = 0; j < jsonArr.length(); j++) {
                        channelStyles.add(new Style(jsonArr.optInt(j)));
                    }
                }

                // This constructor takes no favourite flag or grouping, unlike the one in
                // parseSingleChannel.
                channel = new Channel(
                        channelObj.optInt("id"),
                        channelObj.optString("title"),
                        channelObj.optString("subtitle"),
                        channelObj.optString("imgCover"),
                        channelObj.optInt("category_id"),
                        channelObj.optString("category_title"),
                        channelDisplayCategories,
                        channelObj.optInt("total"),
                        channelObj.optBoolean("active"),
                        channelObj.optBoolean("episodes_serialize"),
                        channelObj.optString("publishedTime"),
                        channelObj.optBoolean("trial"),
                        channelObj.optString("latest_at"),
                        channelObj.optString("deleted_at"),
                        channelObj.optInt("play_count"),
                        channelObj.optInt("episode_count"),
                        channelObj.optBoolean("hasFree"),
                        channelAuthor,
                        channelStyles,
                        channelProducts
                );
                channel.setHasPackSalesItem(hasPaidProduct);

                if (channel != null) {
                    channels.add(channel);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channels;
    }

    /**
     * Joins borrow records with the cached channel array to add each borrowed channel's title,
     * cover and grouping. Returns null for a null array or a JSONException.
     */
    public static BorrowRecords parseBorrowRecords(Context context, JSONArray jsonArray) {
        if (jsonArray != null) {
            try {
                String channelCache = new LocalCacheStore().loadChannelsCache(context);
                // Without a cache the empty array matches nothing, so the result is an empty
                // BorrowRecords, not null.
                JSONArray channelsInfo = (channelCache != null) ? new JSONArray(channelCache) : new JSONArray();
                List<BorrowRecord> borrowRecords = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    // Every record is compared with every cached channel: 3 records against 200
                    // channels make 600 comparisons. A record with no cached channel is dropped,
                    // and a channel id cached twice yields two records.
                    for (int j = 0; j < channelsInfo.length(); j++) {
                        // Every record must carry a "client_asset" object, or the whole parse
                        // fails and null is returned.
                        if (jsonArray.getJSONObject(i).getJSONObject("client_asset").optInt("channel_id") == channelsInfo.getJSONObject(j).optInt("id")) {
                            borrowRecords.add(
                                    new BorrowRecord(
                                            jsonArray.getJSONObject(i).optInt("id"),
                                            new ClientAsset(
                                                    jsonArray.getJSONObject(i).getJSONObject("client_asset").optInt("id"),
                                                    jsonArray.getJSONObject(i).getJSONObject("client_asset").optInt("channel_id"),
                                                    jsonArray.getJSONObject(i).getJSONObject("client_asset").optString("starts_at"),
                                                    jsonArray.getJSONObject(i).getJSONObject("client_asset").optString("ends_at"),
                                                    channelsInfo.getJSONObject(j).optString("title"),
                                                    channelsInfo.getJSONObject(j).optString("imgCover"),
                                                    GroupingType.from(channelsInfo.getJSONObject(j).optInt("grouping"))
                                            )
                                    )
                            );
                        }
                    }
                }
                return new BorrowRecords(borrowRecords);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Builds announcements with their categories in response order. Each item needs an
     * "announcement_category" object, and a failure keeps the items parsed before it.
     */
    public static List<Announcements> parseAnnouncements(JSONArray response) {
        List<Announcements> announcements = new ArrayList<>();
        try {
            for (int i = 0; i < response.length(); i++) {
                announcements.add(
                        new Announcements(
                                response.getJSONObject(i).optInt("id"),
                                response.getJSONObject(i).optString("title"),
                                response.getJSONObject(i).optString("content"),
                                response.getJSONObject(i).optString("overview"),
                                response.getJSONObject(i).optString("starts_at"),
                                new AnnouncementCategory(
                                        response.getJSONObject(i).getJSONObject("announcement_category").optInt("id"),
                                        response.getJSONObject(i).getJSONObject("announcement_category").optString("title")
                                )
                        ));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return announcements;
    }

    /**
     * Builds the category tree with subcategories, banners, styles and filtered channels. Unlike
     * most parsers it lets JSONException reach the caller, which here is parseHomeData.
     */
    static List<Category> parseCategories(JSONObject jsonObject, JSONArray channelsInfo) throws JSONException {

        List<Category> categories = new ArrayList<>();

        if (!jsonObject.isNull("categories")) {
            JSONArray categoryArray = jsonObject.getJSONArray("categories");
            for (int i = 0; i < categoryArray.length(); i++) {

                List<SubCategory> subCategories = new ArrayList<>();

                // "children", and in each child "banners" and "styles", are required arrays; a
                // missing one throws to the caller.
                JSONArray subCategoryArray = categoryArray.getJSONObject(i).getJSONArray("children");
                for (int j = 0; j < subCategoryArray.length(); j++) {

                    List<Banner> banners = new ArrayList<>();
                    List<Style> styles = new ArrayList<>();

                    JSONObject subCategoryObj = subCategoryArray.getJSONObject(j);

                    JSONArray bannerArray = subCategoryObj.getJSONArray("banners");
                    for (int k = 0; k < bannerArray.length(); k++) {
                        banners.add(
                                new Banner(
                                        bannerArray.getJSONObject(k).optInt("id"),
                                        bannerArray.getJSONObject(k).optString("title"),
                                        bannerArray.getJSONObject(k).optString("type"),
                                        bannerArray.getJSONObject(k).optString("txtMessage"),
                                        bannerArray.getJSONObject(k).optString("imgBanner"),
                                        bannerArray.getJSONObject(k).optString("txtCode"),
                                        bannerArray.getJSONObject(k).optString("actionType"),
                                        bannerArray.getJSONObject(k).optString("action")
                                )
                        );
                    }

                    JSONArray styleArray = subCategoryObj.getJSONArray("styles");
                    for (int k = 0; k < styleArray.length(); k++) {
                        // Styles here are objects with an id and title, unlike the bare ints read
                        // for channel styles.
                        styles.add(
                                new Style(
                                        styleArray.getJSONObject(k).optInt("id"),
                                        styleArray.getJSONObject(k).optString("title"),
                                        false
                                )
                        );
                    }

                    // Under category 0 only subcategory 0 is kept: children with ids 0, 5 and 7
                    // leave only 0. The banners and styles above are parsed even for skipped
                    // children.
                    if (categoryArray.getJSONObject(i).optInt("id") == 0 &&
                            subCategoryObj.optInt("id") != 0) {
                        continue;
                    }

                    subCategories.add(
                            new SubCategory(
                                    subCategoryObj.optInt("id"),
                                    subCategoryObj.optString("title"),
                                    subCategoryObj.optInt("total"),
                                    banners,
                                    styles,
                                    filterChannels(channelsInfo, categoryArray.getJSONObject(i).optInt("id"), subCategoryObj.optInt("id")))
                    );
                }

                // Categories carry their weight and subcategories; the direct channel list is
                // null.
                categories.add(
                        new Category(
                                categoryArray.getJSONObject(i).optInt("id"),
                                categoryArray.getJSONObject(i).optString("title"),
                                categoryArray.getJSONObject(i).optInt("weight"),
                                null,
                                subCategories));
            }
        }
        return categories;
    }

    /**
     * Builds a Document from an id, title, plain and HTML full text, and an optional author.
     */
    public static Document parseDocument(JSONObject response) {
        Document document = new Document();
        try {
            document.setId(response.optInt("id"));
            document.setTitle(response.optString("title"));
            document.setFulltext(response.optString("fulltext"));
            document.setFulltextHtml(response.optString("fulltextHtml"));
            // An empty author object counts as no author, so the field is not set.
            if (!response.isNull("author") && response.getJSONObject("author").length() != 0) {
                JSONObject jsonAuthorObj = response.getJSONObject("author");
                document.setAuthor(new Document.AuthorBean(jsonAuthorObj.optInt("id"), jsonAuthorObj.optString("title")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return document;
    }

    /**
     * Builds the home screen: banners, category tree, in-app and play-points price items, and
     * blocks of cached channels. A JSONException stops parsing at that point and keeps what was
     * already added.
     */
    public static HomeData parseHomeData(Context context, JSONObject response) {

        HomeData homeData = new HomeData();
        // Read before the try, so the block amount survives any later parse failure.
        homeData.setBlockAmount(response.optInt("blockAmount", 0));

        try {
            String channelCache = new LocalCacheStore().loadChannelsCache(context);
            // Without a cache channelsInfo is null; block lookups then return null and add no
            // channels.
            JSONArray channelsInfo = (channelCache != null) ? new JSONArray(channelCache) : null;

            if (!response.isNull("banners")) {
                JSONArray bannerArray = response.getJSONArray("banners");
                for (int i = 0; i < bannerArray.length(); i++) {
                    homeData.addBanner(new Banner(
                            bannerArray.getJSONObject(i).optInt("id"),
                            bannerArray.getJSONObject(i).optString("title"),
                            bannerArray.getJSONObject(i).optString("type"),
                            bannerArray.getJSONObject(i).optString("txtMessage"),
                            bannerArray.getJSONObject(i).optString("imgBanner"),
                            bannerArray.getJSONObject(i).optString("txtCode"),
                            bannerArray.getJSONObject(i).optString("actionType"),
                            bannerArray.getJSONObject(i).optString("action")));
                }
            }

            // parseCategories throws on bad input, which skips the price items and blocks that
            // follow.
            homeData.setCategories(parseCategories(response, channelsInfo));

            if (!response.isNull("priceitems")) {
                // include Google IAP
                JSONArray iabItemsArray = response.getJSONObject("priceitems").getJSONArray("googleIAB");
                for (int i = 0; i < iabItemsArray.length(); i++) {
                    if (iabItemsArray.getJSONObject(i).optString("payment_id") != null) {
                        // Every in-app and play-points item gets the fixed string "TWD" in the
                        // last slot.
                        homeData.addIabPriceItem(new IabPriceItem(
                                iabItemsArray.getJSONObject(i).optInt("id"),
                                iabItemsArray.getJSONObject(i).optString("title"),
                                iabItemsArray.getJSONObject(i).optString("payment_id"),
                                iabItemsArray.getJSONObject(i).optInt("points"),
                                "TWD"));
                    }
                }

                // include GPP
                if (!response.getJSONObject("priceitems").isNull("googlePlayPoints")) {
                    JSONArray gppItemsArray = response.getJSONObject("priceitems").getJSONArray("googlePlayPoints");
                    for (int i = 0; i < gppItemsArray.length(); i++) {
                        if (gppItemsArray.getJSONObject(i).optString("payment_id") != null) {
                            homeData.addGppItem(new IabPriceItem(
                                    gppItemsArray.getJSONObject(i).optInt("id"),
                                    gppItemsArray.getJSONObject(i).optString("title"),
                                    gppItemsArray.getJSONObject(i).optString("payment_id"),
                                    gppItemsArray.getJSONObject(i).optInt("points"),
                                    "TWD"));
                        }
                    }
                }
            }

            if (!response.isNull("blocks")) {
                JSONArray blockArray = response.getJSONArray("blocks");
                List<Channel> channels = new ArrayList<>();
                for (int i = 0; i < blockArray.length(); i++) {
                    // Each block starts with a fresh list, so a block without "channels" gets
                    // none.
                    channels = new ArrayList<>();
                    if (!blockArray.getJSONObject(i).isNull("channels")) {
                        // Channel ids are read with getInt, so a non-numeric id throws and ends
                        // the parse.
                        JSONArray channelArray = blockArray.getJSONObject(i).getJSONArray("channels");
                        for (int j = 0; j < channelArray.length(); j++) {
                            Channel channel = parseSingleChannel(findChannelObject(channelsInfo, channelArray.getInt(j), false));
                            if (channel != null) {
                                channels.add(channel);
                            }
                        }
                    }
                    // Home blocks carry "offer_exp_date", which parseBlocks leaves at 0.
                    Block block = new Block(blockArray.getJSONObject(i).optInt("id"),
                            blockArray.getJSONObject(i).optString("title"),
                            blockArray.getJSONObject(i).optString("subtitle"),
                            blockArray.getJSONObject(i).optInt("type"),
                            blockArray.getJSONObject(i).optString("cover"),
                            blockArray.getJSONObject(i).optString("description"),
                            blockArray.getJSONObject(i).optInt("weight"),
                            blockArray.getJSONObject(i).optInt("amount"),
                            blockArray.getJSONObject(i).optInt("offer_exp_date"),
                            channels);
                    // Blocks that resolved no channels are left out of the home data.
                    if (!channels.isEmpty()) {
                        homeData.addBlock(block);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return homeData;
    }

    /**
     * Same block parsing as the home data, except empty blocks are kept and the slot after amount
     * is always 0.
     */
    public static List<Block> parseBlocks(Context context, JSONObject response) {

        List<Block> blocks = new ArrayList<>();

        try {
            // A missing cache gives null, and every lookup then returns null, so blocks come back
            // empty.
            JSONArray channelsInfo = (new LocalCacheStore().loadChannelsCache(context) != null) ? new JSONArray(new LocalCacheStore().loadChannelsCache(context)) : null;

            if (!response.isNull("blocks")) {
                JSONArray blockArray = response.getJSONArray("blocks");
                // Each block gets its own list of channels.
                List<Channel> channels = new ArrayList<>();
                for (int i = 0; i < blockArray.length(); i++) {
                    channels = new ArrayList<>();
                    if (!blockArray.getJSONObject(i).isNull("channels")) {
                        JSONArray channelArray = blockArray.getJSONObject(i).getJSONArray("channels");
                        for (int j = 0; j < channelArray.length(); j++) {
                            Channel channel = parseSingleChannel(findChannelObject(channelsInfo, channelArray.getInt(j), false));
                            if (channel != null) {
                                channels.add(channel);
                            }
                        }
                    }
                    Block block = new Block(blockArray.getJSONObject(i).optInt("id"),
                            blockArray.getJSONObject(i).optString("title"),
                            blockArray.getJSONObject(i).optString("subtitle"),
                            blockArray.getJSONObject(i).optInt("type"),
                            blockArray.getJSONObject(i).optString("cover"),
                            blockArray.getJSONObject(i).optString("description"),
                            blockArray.getJSONObject(i).optInt("weight"),
                            blockArray.getJSONObject(i).optInt("amount"),
                            0,
                            channels);
                    blocks.add(block);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return blocks;
    }

    /**
     * Builds the full channel detail: products sorted by type, sales region, author, area ids, the
     * episode list arranged by chapters and sections when given, and ownership and progress. Any
     * JSONException returns the empty default Channel.
     */
    public static Channel parseChannel(Context context, JSONObject response, String channelId, ClientAssets clientAsset, Area area) {

        Channel channel = new Channel();

        try {
            List<Product> products = new ArrayList<>();
            List<Integer> areas = new ArrayList<>();
            List<Episode> episodeList = new ArrayList<>();

            boolean hasPaidProduct = false;
            boolean hasRentProduct = false;
            // A missing, null or empty "products" array leaves both product flags false.
            if (!response.isNull("products") && response.getJSONArray("products").length() != 0) {
                JSONArray jsonArray = response.getJSONArray("products");
                for (int i = 0; i < jsonArray.length(); i++) {
                    switch (ContentType.from(jsonArray.getJSONObject(i).optInt("productType"))) {
                        case PRODUCT:
                            products.add(new Product(
                                            jsonArray.getJSONObject(i).optInt("id"),
                                            jsonArray.getJSONObject(i).optString("title"),
                                            jsonArray.getJSONObject(i).optInt("productType"),
                                            jsonArray.getJSONObject(i).optInt("points"),
                                            jsonArray.getJSONObject(i).optInt("view_points"),
                                            null, null
                                    )
                            );
                            hasPaidProduct = true;
                            break;
                        // Rental products read rental_days and rental_viewing_limited with optInt,
                        // so missing values become 0 here, not null as in the channel list
                        // parsers.
                        case RENT:
                            products.add(new Product(
                                            jsonArray.getJSONObject(i).optInt("id"),
                                            jsonArray.getJSONObject(i).optString("title"),
                                            jsonArray.getJSONObject(i).optInt("productType"),
                                            jsonArray.getJSONObject(i).optInt("points"),
                                            jsonArray.getJSONObject(i).optInt("view_points"),
                                            jsonArray.getJSONObject(i).optInt("rental_days"),
                                            jsonArray.getJSONObject(i).optInt("rental_viewing_limited")
                                    )
                            );
                            hasRentProduct = true;
                            break;
                        // Other product types are kept but set neither flag.
                        default:
                            products.add(new Product(
                                            jsonArray.getJSONObject(i).optInt("id"),
                                            jsonArray.getJSONObject(i).optString("title"),
                                            jsonArray.getJSONObject(i).optInt("productType"),
                                            jsonArray.getJSONObject(i).optInt("points"),
                                            jsonArray.getJSONObject(i).optInt("view_points"),
                                            null, null
                                    )
                            );
                    }
                }
            }

            List<String> nationCodes = new ArrayList<>();
            SalesRegion salesRegion = null;
            // When "sales_region" is present its "nation_codes" array is required.
            if (!response.isNull("sales_region")) {
                for (int i = 0; i < response.getJSONObject("sales_region").getJSONArray("nation_codes").length(); i++) {
                    nationCodes.add(response.getJSONObject("sales_region").getJSONArray("nation_codes").optString(i));
                }
                salesRegion = new SalesRegion(response.getJSONObject("sales_region").optInt("id"), response.getJSONObject("sales_region").optString("description"), nationCodes);
            }

            Author author = null;
            // An empty author object leaves author null, as in parseDocument.
            if (!response.isNull("author") && response.getJSONObject("author").length() != 0) {
                JSONObject jsonAuthorObj = response.getJSONObject("author");
                author = new Author(jsonAuthorObj.optInt("id"), jsonAuthorObj.optString("title"), jsonAuthorObj.optString(
                        "imgAvatar"), jsonAuthorObj.optString("description"), jsonAuthorObj.optString("descriptionHtml"));
            }

            if (!response.isNull("areas") && response.getJSONArray("areas").length() != 0) {
                for (int i = 0; i < response.getJSONArray("areas").length(); i++) {
                    areas.add(response.getJSONArray("areas").optInt(i));
                }
            }

            int totalFreeCount;
            int totalAudioItemCount = 0;
            int totalNonAudioItemCount = 0;
            int chapterCount;
            List<Episode> audioEpisodeList = new ArrayList<>();
            List<Episode> nonAudioEpisodeList = new ArrayList<>();
            if (!response.isNull("episodes") && response.getJSONArray("episodes").length() != 0) {
                JSONArray jsonArray = response.getJSONArray("episodes");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // These are audio entries, so isAudio is true. In createEpisode
                    // that flag fills the same constructor slot other builders use for the audio
                    // flag. Indexes are 1-based: i = 0 gives "1".
                    audioEpisodeList.add(createEpisode(context, channelId, response.optInt("id"), i, true, jsonArray.getJSONObject(i)));
                }
                totalAudioItemCount = audioEpisodeList.size();
            }
            if (!response.isNull("nonAudioEpisodes") && response.getJSONArray("nonAudioEpisodes").length() != 0) {
                JSONArray jsonArray = response.getJSONArray("nonAudioEpisodes");
                totalNonAudioItemCount = jsonArray.length();
                // Non-audio episodes are appended to the same source list as the audio ones.
                for (int i = 0; i < jsonArray.length(); i++) {
                    // The index keeps counting after the audio items: with 3 audio episodes the
                    // first non-audio one gets index 3 and shows "4".
                    audioEpisodeList.add(createEpisode(context, channelId, response.optInt("id"), totalAudioItemCount + i, false, jsonArray.getJSONObject(i)));
                }
            }

            if (!response.isNull("chapters")) {
                // optString returns the text of either a nested object or a string holding JSON,
                // so both forms parse here. The object must contain its own "chapters" array.
                JSONObject chapterObject = new JSONObject(response.optString("chapters"));
                JSONArray chapterArray = chapterObject.getJSONArray("chapters");

                totalFreeCount = 0;
                // chapterCount is the number of chapters, not the number of rows built from them.
                chapterCount = chapterArray.length();
                for (int i = 0; i < chapterArray.length(); i++) {

                    // A chapter with an episode_id adds one header row per source episode with
                    // that id: none if no episode matches, two if it appears twice.
                    if (!chapterArray.getJSONObject(i).isNull("episode_id")) {
                        for (int j = 0; j < audioEpisodeList.size(); j++) {
                            if (chapterArray.getJSONObject(i).optInt("episode_id") ==
                                    audioEpisodeList.get(j).getId()) {
                                episodeList.add(
                                        createChapterEpisode(context,
                                                channelId,
                                                chapterArray.getJSONObject(i).optString("chapter_title"),
                                                audioEpisodeList.get(j), true, i));
                            }
                        }
                    } else {
                        // A chapter without an episode still gets a header row, filled with
                        // defaults by createChapterEpisode.
                        episodeList.add(
                                createChapterEpisode(context,
                                        channelId,
                                        chapterArray.getJSONObject(i).optString("chapter_title"),
                                        null, true, i));
                    }
                    // Section rows follow their chapter's header and carry the chapter index, so
                    // they share its first-chapter flag.
                    if (!chapterArray.getJSONObject(i).isNull("sections") &&
                            chapterArray.getJSONObject(i).getJSONArray("sections").length() > 0) {
                        for (int j = 0; j < chapterArray.getJSONObject(i).getJSONArray("sections").length(); j++) {
                            // Each section must have an "episode" object; only its episode_id may
                            // be null.
                            if (!chapterArray.getJSONObject(i).getJSONArray("sections").getJSONObject(j).getJSONObject("episode").isNull("episode_id")) {
                                for (int k = 0; k < audioEpisodeList.size(); k++) {
                                    if (chapterArray.getJSONObject(i).getJSONArray("sections").getJSONObject(j).getJSONObject("episode").optInt("episode_id") ==
                                            audioEpisodeList.get(k).getId()) {
                                        episodeList.add(
                                                createChapterEpisode(context,
                                                        channelId,
                                                        chapterArray.getJSONObject(i).getJSONArray("sections").getJSONObject(j).optString("section_title"),
                                                        audioEpisodeList.get(k), false, i));
                                    }
                                }
                            } else {
                                episodeList.add(
                                        createChapterEpisode(context,
                                                channelId,
                                                chapterArray.getJSONObject(i).getJSONArray("sections").getJSONObject(j).optString("section_title"),
                                                null, false, i));
                            }
                        }
                    }
                }
            } else {
                // Without chapters every source episode becomes a flat row titled with its own
                // title and chapter index -1. Only in this path are free episodes counted, so with
                // chapters the count passed on is 0.
                totalFreeCount = 0;
                for (int i = 0; i < audioEpisodeList.size(); i++) {
                    episodeList.add(
                            createChapterEpisode(context,
                                    channelId,
                                    audioEpisodeList.get(i).getTitle(),
                                    audioEpisodeList.get(i), false, -1));
                    if (audioEpisodeList.get(i).isFree()) {
                        totalFreeCount++;
                    }
                }
                chapterCount = 0;
            }

            // The list returned by applyRecentPositions replaces the rows, so the Channel gets its
            // result.
            episodeList = new EpisodeStore(context).applyRecentPositions(episodeList, channelId);

            // "category" must be an object or the parse fails. A null "total" becomes 0, a null
            // "channel_promotion" becomes a null Boolean, and "size" is truncated, so 12.7 gives
            // 12. The raw chapters text is stored as well.
            channel = new Channel(
                    response.optInt("id"),
                    response.optString("title"),
                    response.optString("subtitle"),
                    response.optString("imgCover"),
                    response.getJSONObject("category").optInt("id"),
                    response.getJSONObject("category").optString("title"),
                    null,
                    !response.isNull("total") ? response.optInt("total") : 0,
                    response.optBoolean("active"),
                    response.optBoolean("episodes_serialize"),
                    response.optString("publishedTime"),
                    response.optBoolean("trial"),
                    response.optString("latest_at"),
                    "",
                    0,
                    response.optInt("episode_count", 0),
                    response.optBoolean("hasFree"),
                    author,
                    null,
                    products,
                    CacheManagerKt.isFavorite(response.optInt("id")),
                    response.optInt("grouping"),
                    response.optBoolean("giftType"),
                    response.optString("publisher"),
                    response.optString("description"),
                    response.optString("descriptionHtml"),
                    response.optString("purchase_info"),
                    salesRegion,
                    !response.isNull("channel_promotion") ? response.getBoolean("channel_promotion") : null,
                    response.optDouble("channel_lowest_price_rate"),
                    response.optBoolean("cp_promotion"),
                    response.optDouble("cp_lowest_price_rate"),
                    areas,
                    "",
                    (int) response.optDouble("size"),
                    episodeList,
                    nonAudioEpisodeList,
                    response.optString("chapters"),
                    response.optString("cover_video_url"),
                    response.optString("materials_url"),
                    channelId,
                    false, false,
                    0L,
                    0,
                    totalNonAudioItemCount,
                    totalFreeCount,
                    chapterCount,
                    "",
                    null,
                    hasPaidProduct,
                    hasRentProduct,
                    null,
                    clientAsset,
                    area
            );
            // Ownership follows the same "2B", then "2P", then CacheManagerKt order as the player
            // builders, using the response's id for borrow records.
            if (channelId.contains("2B")) {
                channel.setOwn(new LocalCacheStore().hasBorrowRecord(context, channelId, response.optInt("id")));
            } else if (channelId.contains("2P")) {
                // The number before the last "-" is the subscription key; a non-numeric prefix
                // makes parseInt throw, and this catch does not absorb it.
                channel.setOwn(CacheManagerKt.isSubscribed(Integer.parseInt(channelId.substring(0, channelId.lastIndexOf("-")))));
            } else {
                channel = CacheManagerKt.applyPropertyToChannel(channel, totalFreeCount);
            }

            // The channel is returned through fillChannelProgress, so callers receive its result
            // and not the object built above.
            return new EpisodeStore(context).fillChannelProgress(channel, channelId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * Builds a client (borrowable) Channel from a cached channel object, tagging it "2B" and
     * recording the copy limit and current borrow count. Returns null for null input or a
     * JSONException.
     */
    public static Channel parseClientChannel(JSONObject jsonObject, int assetLimit, int borrowCount) {

        if (jsonObject == null) return null;

        Channel channel = null;
        Author channelAuthor = null;
        List<Product> channelProducts = new ArrayList<>();

        try {
            if (!jsonObject.isNull("author")) {
                channelAuthor = new Author(
                        jsonObject.getJSONObject("author").optInt("id"),
                        jsonObject.getJSONObject("author").optString("title"),
                        jsonObject.getJSONObject("author").optString("imgAvatar"),
                        "",
                        ""
                );
            }

            if (!jsonObject.isNull("products")) {
                JSONArray jsonArray = jsonObject.getJSONArray("products");
                for (int i = 0; i < jsonArray.length(); i++) {
                    channelProducts.add(
                            new Product(
                                    jsonArray.getJSONObject(i).optInt("id"),
                                    jsonArray.getJSONObject(i).optString("title"),
                                    jsonArray.getJSONObject(i).optInt("productType"),
                                    jsonArray.getJSONObject(i).optInt("points"),
                                    jsonArray.getJSONObject(i).optInt("view_points"),
                                    jsonArray.getJSONObject(i).isNull("rental_days") ? null : jsonArray.getJSONObject(i).optInt("rental_days"),
                                    jsonArray.getJSONObject(i).isNull("rental_viewing_limited") ? null : jsonArray.getJSONObject(i).optInt("rental_viewing_limited")
                            )
                    );
                }
            }

            // ClientAssets gets 0 as its first value, the channel id, the copy limit and the
            // borrow count; no paid-product flag is set on client channels.
            channel = new Channel(
                    jsonObject.optInt("id"),
                    jsonObject.optString("title"),
                    jsonObject.optString("subtitle"),
                    jsonObject.optString("imgCover"),
                    jsonObject.optInt("category_id"),
                    jsonObject.optString("category_title"),
                    jsonObject.optInt("total"),
                    jsonObject.optBoolean("active"),
                    jsonObject.optBoolean("episodes_serialize"),
                    jsonObject.optString("publishedTime"),
                    jsonObject.optBoolean("trial"),
                    jsonObject.optString("latest_at"),
                    jsonObject.optString("deleted_at"),
                    jsonObject.optInt("play_count"),
                    jsonObject.optInt("episode_count"),
                    jsonObject.optBoolean("hasFree"),
                    jsonObject.optInt("grouping"),
                    channelAuthor,
                    channelProducts,
                    "2B",
                    new ClientAssets(0, jsonObject.optInt("id"), assetLimit, borrowCount)
            );

            return channel;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Picks the active cached channels of a category and subcategory, each added at most once in
     * array order. A category id of 0 accepts any category, and a subcategory id of 0 accepts any
     * display category.
     */
    public static ArrayList<Channel> filterChannels(JSONArray jsonArray, int categoryId, int subCategoryId) {
        ArrayList<Channel> channels = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject channelObj = jsonArray.getJSONObject(i);

                // Channels of another category, inactive ones and those without display_categories
                // are skipped before any building.
                if ((categoryId != 0 && channelObj.optInt("category_id") != categoryId) ||
                        !channelObj.optBoolean("active") || channelObj.isNull("display_categories")) {
                    continue;
                }

                JSONArray displayCategories = channelObj.getJSONArray("display_categories");
                // parseCategories never calls this with category 0 and a positive subcategory,
                // because its skip rule keeps only subcategory 0 under category 0.
                if (categoryId == 0 && subCategoryId > 0) {
                    return channels;
                }
                // A channel with an empty display_categories array never enters this loop, so it
                // is left out even when subCategoryId is 0.
                for (int j = 0; j < displayCategories.length(); j++) {
                    // With subCategoryId 5, a channel listing [2, 5] is built on the second entry;
                    // with 0, it is built on the first.
                    if (subCategoryId != 0 && displayCategories.optInt(j) != subCategoryId) {
                        continue;
                    }

                    Author channelAuthor = null;
                    if (!channelObj.isNull("author")) {
                        channelAuthor = new Author(
                                channelObj.getJSONObject("author").optInt("id"),
                                channelObj.getJSONObject("author").optString("title"),
                                channelObj.getJSONObject("author").optString("imgAvatar"),
                                "",
                                ""
                        );
                    }

                    List<Integer> channelDisplayCategories = new ArrayList<>();
                    if (!channelObj.isNull("display_categories")) {
                        JSONArray jsonArr = channelObj.getJSONArray("display_categories");
                        for (int k = 0; k < jsonArr.length(); k++) {
                            channelDisplayCategories.add(jsonArr.optInt(k));
                        }
                    }

                    List<Style> channelStyles = new ArrayList<>();
                    if (!channelObj.isNull("styles")) {
                        JSONArray jsonArr = channelObj.getJSONArray("styles");
                        for (int k = 0; k < jsonArr.length(); k++) {
                            // Channel styles here get an empty title and false, the same shape as
                            // the subcategory styles.
                            channelStyles.add(new Style(
                                    jsonArr.optInt(k),
                                    "",
                                    false
                            ));
                        }
                    }

                    List<Product> channelProducts = new ArrayList<>();
                    boolean hasPaidProduct = false;
                    if (!channelObj.isNull("products")) {
                        JSONArray jsonArr = channelObj.getJSONArray("products");
                        for (int k = 0; k < jsonArr.length(); k++) {
                            if (jsonArr.getJSONObject(k).optInt("productType") == ContentType.PRODUCT.getValue()) {
                                hasPaidProduct = true;
                            }
                            channelProducts.add(
                                    new Product(
                                            jsonArr.getJSONObject(k).optInt("id"),
                                            jsonArr.getJSONObject(k).optString("title"),
                                            jsonArr.getJSONObject(k).optInt("productType"),
                                            jsonArr.getJSONObject(k).optInt("points"),
                                            jsonArr.getJSONObject(k).optInt("view_points"),
                                            jsonArr.getJSONObject(k).isNull("rental_days") ? null : jsonArr.getJSONObject(k).optInt("rental_days"),
                                            jsonArr.getJSONObject(k).isNull("rental_viewing_limited") ? null : jsonArr.getJSONObject(k).optInt("rental_viewing_limited")
                                    )
                            );
                        }
                    }

                    Channel channel = new Channel(
                            channelObj.optInt("id"),
                            channelObj.optString("title"),
                            channelObj.optString("subtitle"),
                            channelObj.optString("imgCover"),
                            channelObj.optInt("category_id"),
                            channelObj.optString("category_title"),
                            channelDisplayCategories,
                            channelObj.optInt("total"),
                            channelObj.optBoolean("active"),
                            channelObj.optBoolean("episodes_serialize"),
                            channelObj.optString("publishedTime"),
                            channelObj.optBoolean("trial"),
                            channelObj.optString("latest_at"),
                            channelObj.optString("deleted_at"),
                            channelObj.optInt("play_count"),
                            channelObj.optInt("episode_count"),
                            channelObj.optBoolean("hasFree"),
                            channelAuthor,
                            channelStyles,
                            channelProducts,
                            CacheManagerKt.isFavorite(channelObj.optInt("id")),
                            channelObj.optInt("grouping")
                    );
                    channel.setHasPackSalesItem(hasPaidProduct);

                    channels.add(channel);
                    // Ends the inner loop after the first match, so a channel listing the same
                    // display category twice is added only once.
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channels;
    }

    /**
     * Returns the area with the given id from the subscription areas, or null when none matches or
     * the input is null. With duplicate ids the last one wins.
     */
    public static Area findArea(Areas subscriptionAreas, int areaId) {
        Area area = null;
        if (subscriptionAreas != null) {
            for (int i = 0; i < subscriptionAreas.getArea().size(); i++) {
                if (subscriptionAreas.getArea().get(i).getId() == areaId) {
                    area = subscriptionAreas.getArea().get(i);
                }
            }
        }
        return area;
    }

}
