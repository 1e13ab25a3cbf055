/*
 * Exercises JinPlaybackService under Robolectric, once through a connected MediaBrowser and once
 * on a service instance directly. The browser test walks the library tree from its root down to
 * the member list with no user signed in. The other test checks that destroying the service
 * releases the ExoPlayer behind its session, even when nothing was played. await drives pending
 * work until a future completes, so each asynchronous browser call reads like a plain value.
 */
package com.galmebex.kotlin.player;

import static app.media.TestEpisodes.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.LibraryResult;
import androidx.media3.session.MediaBrowser;
import androidx.media3.session.MediaSession;
import androidx.media3.session.SessionToken;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import testsupport.HostApplication;

/** The playback service's library, as a media browser (Android Auto, a watch) sees it. */
@RunWith(RobolectricTestRunner.class)
public class JinPlaybackServiceTest {

    /**
     * The idleUntil result is asserted, so a future that never completes fails the test instead of
     * blocking in get.
     */
    private static <T> T await(ListenableFuture<T> future) throws Exception {
        assertTrue(idleUntil(future::isDone));
        return future.get();
    }

    /**
     * Reduces a children result to its media ids in the order returned, so the tests compare both
     * the shape and the order of the tree.
     */
    private static List<String> ids(LibraryResult<ImmutableList<MediaItem>> result) {
        return result.value.stream().map(item -> item.mediaId).collect(Collectors.toList());
    }

    @Test
    public void browsesTheLibraryRootAndTheMemberListWithoutALogin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MediaBrowser browser = await(new MediaBrowser.Builder(context,
                new SessionToken(context, new ComponentName(context, JinPlaybackService.class))).buildAsync());

        assertEquals("root", await(browser.getLibraryRoot(null)).value.mediaId);
        // Paging from 0 with a page size of 10 returns the whole list of top-level nodes.
        assertEquals(List.of("home", "playlist", "my_playlist"), ids(await(browser.getChildren("root", 0, 10, null))));
        // With no login, my_playlist has a single child whose id is the parent id followed by
        // /Not_Logged_In.
        assertEquals(List.of("my_playlist/Not_Logged_In"), ids(await(browser.getChildren("my_playlist", 0, 10, null))));
        browser.release();
    }

    @Test
    public void aServiceThatNeverPlayedReleasesItsPlayerWhenDestroyed() {
        ServiceController<JinPlaybackService> service = HostApplication.playbackService();
        // A test-only ControllerInfo lets the test ask the service for its session directly,
        // without binding, and reach the player inside it.
        ExoPlayer player = (ExoPlayer) service.get().onGetSession(MediaSession.ControllerInfo
                .createTestOnlyControllerInfo("test", 0, 0, 0, 0, false, Bundle.EMPTY)).getPlayer();
        assertFalse(player.isReleased());

        // Destroying the service is enough to release the player; no playback has to start first.
        service.destroy();
        assertTrue(player.isReleased());
    }
}
