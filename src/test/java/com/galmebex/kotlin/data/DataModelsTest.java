package com.galmebex.kotlin.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;
import org.junit.Test;

/** The API's JSON goes through the project's own Moshi adapters into the models and back. */
public class DataModelsTest {
    private final Moshi moshi = new Moshi.Builder().build();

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
        assertEquals(episode, adapter.fromJson(adapter.toJson(episode)));
    }

    @Test
    public void incompleteOrNullFieldsAreRefused() {
        JsonAdapter<Episode> adapter = moshi.adapter(Episode.class);
        JsonDataException missing = assertThrows(JsonDataException.class,
                () -> adapter.fromJson(EPISODE.replace("\"title\":\"第一集\",", "")));
        assertEquals("Required value 'title' missing at $", missing.getMessage());
        assertThrows(JsonDataException.class, () -> adapter.fromJson(EPISODE.replace("\"id\":7", "\"id\":null")));
    }

    @Test
    public void mediaCookieUsesTheCloudFrontNames() throws Exception {
        JsonAdapter<MediaCookie> adapter = moshi.adapter(MediaCookie.class);
        String json = "{\"CloudFront-Key-Pair-Id\":\"K1\",\"CloudFront-Signature\":\"S\",\"CloudFront-Policy\":\"P\"}";
        MediaCookie cookie = adapter.fromJson(json);
        assertEquals(new MediaCookie("K1", "S", "P"), cookie);
        assertEquals(json, adapter.toJson(cookie));
        assertThrows(JsonDataException.class, () -> adapter.fromJson("{\"CloudFront-Key-Pair-Id\":\"K1\"}"));
    }
}
