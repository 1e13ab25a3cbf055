/*
 * Checks that the Episode, Channel and MediaCookie models read the API's JSON through Moshi and
 * can be written back. Each round-trip test parses a fixed document and checks chosen getters. It
 * then serialises the model, parses the result again and compares the two with equals. Episodes
 * and cookies go through a plain Moshi. Channels need ChannelAdapter registered in a second Moshi.
 * The refusal tests edit one key of the fixed strings and expect JsonDataException or
 * JsonEncodingException with Moshi's own message text.
 */
package com.galmebex.kotlin.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonEncodingException;
import com.squareup.moshi.Moshi;
import java.util.List;
import org.junit.Test;

/** The API's JSON goes through the project's own Moshi adapters into the models and back. */
public class DataModelsTest {
    /**
     * Has no adapters added, so Episode and MediaCookie are read by whatever adapter Moshi finds
     * for the class itself.
     */
    private final Moshi moshi = new Moshi.Builder().build();

    /**
     * Besides the model's keys, the document has an extra "unknown" key holding an array, which
     * parsing must skip. episodeOrder and homeType are given as strings, not numbers.
     */
    private static final String EPISODE = "{\"id\":7,\"title\":\"第一集\",\"timeLength\":1800,\"isFree\":true,"
            + "\"size\":12.5,\"publishedTime\":\"2024-01-02\",\"updated_at\":\"2024-01-03\",\"episodeOrder\":\"1\","
            + "\"url\":\"https://media.example/7.m3u8\",\"chapterIndex\":0,\"homeType\":\"2C\",\"unknown\":[1,2]}";

    @Test
    public void episodeParsesAndWritesBack() throws Exception {
        JsonAdapter<Episode> adapter = moshi.adapter(Episode.class);
        Episode episode = adapter.fromJson(EPISODE);
        assertEquals(7, episode.getId());
        assertEquals("第一集", episode.getTitle());
        assertEquals(1800L, episode.getTimeLength());
        assertEquals("https://media.example/7.m3u8", episode.getUrl());
        assertEquals(true, episode.getHasEpisodeScript());
        assertNull(episode.getMediaCache());
        // The round trip compares with equals, so a field that is dropped or renamed on write
        // makes the reparsed episode differ.
        assertEquals(episode, adapter.fromJson(adapter.toJson(episode)));
    }

    @Test
    public void incompleteOrNullFieldsAreRefused() {
        JsonAdapter<Episode> adapter = moshi.adapter(Episode.class);
        // Removing the title key leaves a required value with no source; Moshi names it and gives
        // the path $ of the root object.
        JsonDataException missing = assertThrows(JsonDataException.class,
                () -> adapter.fromJson(EPISODE.replace("\"title\":\"第一集\",", "")));
        assertEquals("Required value 'title' missing at $", missing.getMessage());
        // An explicit null for id is refused as well, rather than replaced by a default.
        assertThrows(JsonDataException.class, () -> adapter.fromJson(EPISODE.replace("\"id\":7", "\"id\":null")));
    }

    /** A channel of the API's channel list with its episodes; styles come as bare ids. */
    private static final String CHANNEL = "{\"id\":12,\"title\":\"晨間新聞\",\"subtitle\":\"每日更新\",\"active\":true,"
            + "\"episode_count\":1,\"author\":{\"id\":5,\"title\":\"主播\"},\"styles\":[3],\"grouping\":1,"
            + "\"episodes\":[" + EPISODE + "]}";

    /** The Moshi that the program reads the channel cache with (app.common.loadChannelsCache). */
    private final Moshi channelMoshi = new Moshi.Builder().add(new ChannelAdapter()).build();

    @Test
    public void channelWithEpisodesParsesAndWritesBack() throws Exception {
        // Only channelMoshi knows ChannelAdapter; the plain moshi is still used below to build the
        // expected episode.
        JsonAdapter<Channel> adapter = channelMoshi.adapter(Channel.class);
        Channel channel = adapter.fromJson(CHANNEL);
        assertEquals(12, channel.getId());
        assertEquals("每日更新", channel.getSubTitle());
        assertEquals(new Author(5, "主播"), channel.getAuthor());
        // The bare id 3 in the styles array comes back as a Style built from that id.
        assertEquals(List.of(new Style(3)), channel.getStyles());
        // The embedded episode must equal one parsed on its own from the same EPISODE text, so
        // both paths read episodes the same way.
        assertEquals(List.of(moshi.adapter(Episode.class).fromJson(EPISODE)), channel.getEpisodes());
        // Keys the document leaves out keep the class defaults.
        assertEquals("", channel.getPublishedTime());
        assertEquals(new SalesRegion(), channel.getSalesRegion());
        // Writing and rereading must keep the defaulted fields as well as the parsed ones.
        assertEquals(channel, adapter.fromJson(adapter.toJson(channel)));
    }

    @Test
    public void channelNullOrMalformedDocumentIsRefused() {
        JsonAdapter<Channel> adapter = channelMoshi.adapter(Channel.class);
        // Replacing the subtitle string with null trips the non-null check; the message gives both
        // the property name subTitle and the JSON key subtitle, because the two differ.
        JsonDataException nullField = assertThrows(JsonDataException.class,
                () -> adapter.fromJson(CHANNEL.replace("\"每日更新\"", "null")));
        assertEquals("Non-null value 'subTitle' (JSON name 'subtitle') was null at $.subtitle", nullField.getMessage());
        // Swapping the comma before "active" for a space breaks the object syntax, so the reader
        // fails with an encoding error before any field check.
        assertThrows(JsonEncodingException.class, () -> adapter.fromJson(CHANNEL.replace(",\"active\"", " \"active\"")));
    }

    @Test
    public void mediaCookieUsesTheCloudFrontNames() throws Exception {
        JsonAdapter<MediaCookie> adapter = moshi.adapter(MediaCookie.class);
        // The keys keep their hyphenated names in both directions.
        String json = "{\"CloudFront-Key-Pair-Id\":\"K1\",\"CloudFront-Signature\":\"S\",\"CloudFront-Policy\":\"P\"}";
        MediaCookie cookie = adapter.fromJson(json);
        assertEquals(new MediaCookie("K1", "S", "P"), cookie);
        // toJson writes the same keys in the same order, so the output equals the input string
        // exactly.
        assertEquals(json, adapter.toJson(cookie));
        // A document with only the key pair id has no signature or policy, and both are required.
        assertThrows(JsonDataException.class, () -> adapter.fromJson("{\"CloudFront-Key-Pair-Id\":\"K1\"}"));
    }
}
