/*
 * Plays channel episodes through a media3 MediaController and keeps one state for every screen
 * that registers as a PlaybackListener. connect builds the controller asynchronously, and
 * awaitController suspends until it is ready. playEpisode resets the per-playback flags and runs
 * BootstrapCollector once. updateQueue records the chosen episode, waits for the controller and
 * runs PlayerLoadCollector. Player events come back through playerListener to onPlayerEvents,
 * which moves currentEpisode, applies the sleep timer and auto playback at the end of an item,
 * notifies the listeners and starts loadingPollLoop. playerInfo, currentEpisode, the controller
 * and the sleep timer are shared by all these paths, and stop(true) ends them: once it has
 * cancelled the scope, no later launch on it runs.
 */
package app.media

import android.content.ComponentName
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import app.common.SleepTimer
import app.common.formatDuration
import app.coupon2.MediaType2
import app.coupon2.PlaybackResult
import com.galmebex.jinfm.JinFMApplication
import com.galmebex.jinfm.R
import com.galmebex.jinfm.ui.MainActivity
import com.galmebex.jinfm.utils.SettingsStore
import com.galmebex.kotlin.data.Episode
import com.galmebex.kotlin.data.PlayerInfo
import com.galmebex.kotlin.player.JinPlaybackService
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * The centre of playback in the app: a media3 MediaController connected to the session of
 * JinPlaybackService. It loads a channel's PlayerInfo and an episode's stream through the
 * LocalRepository, queues the stream on the session, tells the PlaybackListeners about state and
 * progress, keeps the sleep timer and reports the position to the playing history.
 */
class PlaybackController(private val activity: MainActivity) {

    /** Called on the main thread; durations and positions are in milliseconds. */
    interface PlaybackListener {
        /**
         * totalDuration is 0 while the controller reports no positive duration, so listeners
         * should not divide by it.
         */
        fun onProgressChanged(totalDuration: Long, positionDuration: Long)

        /**
         * Sent to every listener by handlePermissionDenied.
         */
        fun onPlaybackStopped()

        /**
         * playbackState is one of the media3 Player.STATE_ constants, and mediaItem is
         * MediaItem.EMPTY when the controller holds no item.
         */
        fun onPlayerStateChanged(mediaItem: MediaItem, playbackState: Int, isPlaying: Boolean)
    }

    /**
     * Media ids have the form "browseId/channelId/homeType/episodeId", as MediaLibraryCallback reads
     * them: the second segment is the channel and the last the episode. Items browsed from the
     * library ("home/channelId/episodeId") carry no homeType.
     */
    class MediaIdHelper {
        /**
         * With channelId "12", homeType "2C" and episodeId "345", the id ends in "/12/2C/345",
         * behind the browse id's value.
         */
        fun buildMediaId(browseId: BrowseId, homeType: String, channelId: String, episodeId: String): String =
            "${browseId.value}/$channelId/$homeType/$episodeId"

        /**
         * Segment 1 of the split, so "home/12/345" gives "12" and an id without a slash gives "".
         */
        fun getChannelId(mediaId: String): String = mediaId.split("/").getOrNull(1) ?: ""

        /**
         * A homeType is read only from four or more segments, so a three-segment library id such
         * as "home/12/345" gives "".
         */
        fun getHomeType(mediaId: String): String {
            val segments = mediaId.split("/")
            return if (segments.size >= 4) segments[2] else ""
        }

        /**
         * The last segment, taken from three or more segments, so both id forms give the episode,
         * for example "345"; an id such as "a/b" gives "".
         */
        fun getEpisodeId(mediaId: String): String {
            val segments = mediaId.split("/")
            return if (segments.size >= 3) segments.last() else ""
        }
    }

    /**
     * Every notifying loop walks a toList() copy, so a listener can remove itself inside a
     * callback without breaking the iteration.
     */
    val listeners = mutableListOf<PlaybackListener>()
    val mediaIdHelper: MediaIdHelper = MEDIA_ID_HELPER

    /**
     * Set by setPlayerInfo and cleared by stop; the next and previous lookups, updateQueue's
     * homeType and updateEpisodeFlag all read it.
     */
    var playerInfo: PlayerInfo? = null
        private set
    /**
     * Set by updateQueue and by automatic item transitions, cleared by stop; adjacentEpisode finds
     * the neighbours from its id.
     */
    var currentEpisode: Episode? = null
        private set

    /** Set once the first progress pass of a playback has preloaded the adjacent episodes. */
    var isAdjacentPreloaded = false

    /**
     * Null until the async build has finished, and null again after stop(true).
     */
    private var controller: MediaController? = null
    /**
     * Non-null while connecting or connected; a failed connection clears it so that a later
     * connect can try again.
     */
    private var controllerFuture: ListenableFuture<MediaController>? = null
    /**
     * A main-thread scope. After stop(true) cancels it, new coroutines on it are cancelled at
     * once, so a released controller cannot be reused.
     */
    private val scope: CoroutineScope = MainScope()
    /**
     * The running loadingPollLoop, if any; onPlayerEvents starts a new one only when this one is
     * no longer active.
     */
    private var pollJob: Job? = null
    /**
     * Starts true, so isPlayerOpened reports false only between a playEpisode and its first
     * playing event.
     */
    private var playerOpened = true
    private val sleepTimer = SleepTimer()
    /**
     * SessionToken, the controller builder and SettingsStore get the application context, not the
     * activity.
     */
    private val context get() = activity.applicationContext

    /**
     * Added to the controller in connect and removed in stop(true).
     */
    private val playerListener = object : Player.Listener {
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            // Seeks and playlist changes made on purpose are ignored; only an item that followed
            // the previous one by itself is handled here.
            if (reason != Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) return
            // The queued next episode started by itself: it plays on only with auto playback on
            // and no "end of episode" sleep timer.
            isAdjacentPreloaded = false
            // The end-of-episode timer is used up by this transition, so the mode is reset and the
            // next episode is paused once rather than every time.
            if (sleepTimer.mode == SleepTimer.TimerMode.EPISODE_TIME_LENGTH) {
                sleepTimer.mode = SleepTimer.TimerMode.NONE
                controller?.pause()
            } else if (!SettingsStore(context).isAutoPlayback) {
                controller?.pause()
            }
        }

        override fun onEvents(player: Player, events: Player.Events) {
            // Other events, such as position jumps, do not reach onPlayerEvents.
            if (events.containsAny(
                    Player.EVENT_PLAYBACK_STATE_CHANGED,
                    Player.EVENT_IS_PLAYING_CHANGED,
                    Player.EVENT_MEDIA_ITEM_TRANSITION,
                    Player.EVENT_IS_LOADING_CHANGED
                )
            ) {
                onPlayerEvents(player, events)
            }
        }
    }

    fun connect() {
        // This makes connect idempotent: it is safe to call from every entry point, because a
        // second call while connecting or connected does nothing.
        if (controller != null || controllerFuture != null) return
        val token = SessionToken(context, ComponentName(context, JinPlaybackService::class.java))
        val future = MediaController.Builder(context, token).buildAsync()
        controllerFuture = future
        // future.get() throws when the session cannot be reached; the catch then leaves controller
        // null and clears the future.
        future.addListener({
            try {
                controller = future.get().also { it.addListener(playerListener) }
                notifyState()
            } catch (e: Exception) {
                controllerFuture = null
            }
        }, MoreExecutors.directExecutor())
    }

    fun getController(): MediaController? = controller

    /** The connected controller, connecting first when needed; null when the session can't be reached. */
    private suspend fun awaitController(): MediaController? {
        controller?.let { return it }
        connect()
        // Null here only when the attempt has already failed and cleared the future.
        val future = controllerFuture ?: return null
        return suspendCancellableCoroutine { continuation ->
            future.addListener({
                // A failed connection resumes with null instead of throwing, so callers just stop.
                continuation.resumeWith(Result.success(runCatching { future.get() }.getOrNull()))
            }, MoreExecutors.directExecutor())
        }
    }

    fun setPlayerInfo(info: PlayerInfo) {
        playerInfo = info
    }

    fun addPlayerListener(listener: PlaybackListener) {
        // Duplicate registrations are ignored, so a listener is notified once per event.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removePlayerListener(listener: PlaybackListener?) {
        // Null or unknown listeners are a no-op.
        listeners.remove(listener)
    }

    val currentMediaItem: MediaItem
        get() = controller?.currentMediaItem ?: MediaItem.EMPTY

    val isPlaying: Boolean
        get() = controller?.isPlaying ?: false

    /** False from a new playEpisode until its first report of playing, so the host opens the player once. */
    fun isPlayerOpened(): Boolean = playerOpened

    fun isCurrentEpisode(episodeId: String): Boolean {
        val item = currentMediaItem
        // The episode ids are compared as strings: with "home/12/345" playing, "345" is true and
        // "34" is false.
        return item != MediaItem.EMPTY && mediaIdHelper.getEpisodeId(item.mediaId) == episodeId
    }

    fun isVideoMedia(): Boolean = currentEpisode?.format == MediaType2.VIDEO.value

    // ---------------------------------------------------------------- loading

    /**
     * Plays episodeId ("-1": the first free one) of the channel listId: loads the channel's
     * PlayerInfo, checks the episode may be played, loads its stream and replaces the playing item.
     */
    fun playEpisode(listId: String, episodeId: String, replaceCurrent: Boolean, mediaType: String) {
        // The connection starts now, so the controller is usually ready when the queue is set.
        connect()
        playerOpened = false
        isAdjacentPreloaded = false
        // flowOf(true) emits once, so the collector runs exactly once per call.
        scope.launch {
            flowOf(true).collect(
                BootstrapCollector(this@PlaybackController, listId, mediaType, replaceCurrent, scope, episodeId)
            )
        }
    }

    /**
     * flowOn runs fetchPlayerInfo on Dispatchers.IO; the single result reaches the collector on
     * the collector's own dispatcher.
     */
    fun loadEpisodesFlow(listId: String, mediaType: String, replaceCurrent: Boolean): Flow<PlaybackResult> = flow {
        emit(
            JinFMApplication.getInstance().localRepository.fetchPlayerInfo(
                activity, listId, mediaType, false
            )
        )
    }.flowOn(Dispatchers.IO)

    /** The episodes of the channel to queue, or Error 403 when the episode may not be played. */
    fun loadStreamFlowForEpisode(playerInfo: PlayerInfo, episodeId: String, mediaType: String): Flow<PlaybackResult> = flow {
        // The ids match as strings, so an episodeId such as "-1" finds nothing unless an episode
        // has that id, and the flow emits Empty(null).
        val episode = playerInfo.episodes.firstOrNull { it.id.toString() == episodeId }
        if (episode == null) {
            emit(PlaybackResult.Empty(null))
        } else if (mayPlay(playerInfo, episode)) {
            // The success value is the channel's whole episode list, not just the requested
            // episode.
            emit(PlaybackResult.Success(playerInfo.episodes))
        } else {
            emit(PlaybackResult.Error(403, mediaType))
        }
    }

    /** playEpisode's check: the channel is owned or on trial, or the episode free, downloaded or owned. */
    private fun mayPlay(playerInfo: PlayerInfo, episode: Episode): Boolean =
        playerInfo.isOwn || playerInfo.isTrial || episode.isFree || episode.isDownload || episode.isOwnProperty

    /**
     * A downloaded episode is served from local storage first; any other case, or a download with
     * no item, falls back to requestPlayback.
     */
    fun loadStreamFlow(playerInfo: PlayerInfo, episodeId: String, homeType: String, accessToken: String): Flow<PlaybackResult> = flow {
        val repository = JinFMApplication.getInstance().localRepository
        val episode = playerInfo.episodes.firstOrNull { it.id.toString() == episodeId }
        if (episode != null && episode.isDownload) {
            val downloaded = repository.collectDownloadedEpisodes(activity, playerInfo, episodeId, homeType)
            // Any result that is not a Success holding a list ends as null here, so the flow goes
            // on to the remote request.
            val items = (downloaded as? PlaybackResult.Success)?.value as? List<*>
            val item = items?.firstOrNull()
            if (item != null) {
                emit(PlaybackResult.Success(item))
                // Returning from the flow skips requestPlayback, so each run emits exactly one
                // result.
                return@flow
            }
        }
        emit(repository.requestPlayback(playerInfo, episodeId, homeType, accessToken))
    }.flowOn(Dispatchers.IO)

    /** Queues the stream of episodeId from episodes, the list of the current PlayerInfo. */
    suspend fun updateQueue(episodeId: String, episodes: List<Episode>) {
        // An unknown id returns before anything changes.
        val episode = episodes.firstOrNull { it.id.toString() == episodeId } ?: return
        // This is set before the controller is awaited, so it changes even when the session cannot
        // be reached.
        currentEpisode = episode
        val player = awaitController() ?: return
        // "2C" is used when no PlayerInfo has been set.
        val homeType = playerInfo?.homeType ?: "2C"
        SettingsStore(context).setCurrentEpisodeId(episodeId)
        flowOf(true).collect(
            PlayerLoadCollector(this, episodeId, homeType, true, player, true)
        )
    }

    fun showPermissionError(title: String, code: String) {
        // Skipped while the activity is finishing, when a dialog window can no longer be attached
        // to it.
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(activity.getString(R.string.player_permission_error, code))
            .setPositiveButton(R.string.confirm, null)
            .show()
    }

    fun showErrorDialog(code: Int, mediaType: String) {
        if (activity.isFinishing) return
        // mediaType only has to contain "2B": a 403 for "2B" shows the geolocation text, while a
        // 403 for "2C" shows the general not-permitted text.
        val message = when (code) {
            401 -> R.string.account_invaild
            403 -> if (mediaType.contains("2B")) R.string.geolocation_restrict_2B else R.string.player_not_permitted
            404 -> if (mediaType.contains("2B")) R.string.inaccessible_2B else R.string.something_wrong
            422 -> R.string.decription_failed_try_again
            413, 414 -> R.string.something_wrong_try_again_later
            else -> R.string.something_wrong
        }
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(R.string.confirm, null)
            .show()
    }

    fun handlePermissionDenied() {
        for (listener in listeners.toList()) {
            listener.onPlaybackStopped()
        }
    }

    /** Marks episode index (all episodes for -1) of the current PlayerInfo as owned or not. */
    fun updateEpisodeFlag(index: Int, owned: Boolean) {
        // Without a PlayerInfo nothing changes, and an out-of-range index is ignored through
        // getOrNull.
        val info = playerInfo ?: return
        if (index == -1) {
            // For -1 the channel flag changes too, and mayPlay checks it before any episode flag.
            info.isOwn = owned
            info.episodes.forEach { it.isOwnProperty = owned }
        } else {
            info.episodes.getOrNull(index)?.isOwnProperty = owned
        }
    }

    // ---------------------------------------------------------------- transport

    fun togglePlayPause() {
        val player = controller ?: return
        if (player.isPlaying) {
            player.pause()
            sleepTimer.pause()
        } else {
            // An ended item restarts from its default position, and an idle player (after stop or
            // an error) is prepared first, or play() would not start it.
            if (player.playbackState == Player.STATE_ENDED) player.seekToDefaultPosition()
            if (player.playbackState == Player.STATE_IDLE) player.prepare()
            player.play()
            // Only countdown modes resume; EPISODE_TIME_LENGTH never starts a countdown in
            // setSleepTimer.
            if (sleepTimer.mode != SleepTimer.TimerMode.NONE && sleepTimer.mode != SleepTimer.TimerMode.EPISODE_TIME_LENGTH) {
                sleepTimer.resume()
            }
        }
    }

    fun pause() {
        controller?.pause()
        sleepTimer.pause()
    }

    /**
     * With release false the controller stays connected for the next playEpisode; with release
     * true the controller, future and scope are all ended.
     */
    fun stop(release: Boolean) {
        controller?.stop()
        controller?.clearMediaItems()
        pollJob?.cancel()
        sleepTimer.stop()
        sleepTimer.mode = SleepTimer.TimerMode.NONE
        currentEpisode = null
        playerInfo = null
        if (release) {
            controller?.removeListener(playerListener)
            // releaseFuture handles both a pending future and one that has already completed.
            controllerFuture?.let { MediaController.releaseFuture(it) }
            controllerFuture = null
            controller = null
            scope.cancel()
        }
    }

    fun playNext() {
        // adjacentEpisode returns non-null only when playerInfo is set, so the !! here cannot
        // fail; the channel's homeType goes in as the media type.
        adjacentEpisode(1)?.let { playEpisode(playerInfo!!.id.toString(), it.id.toString(), true, playerInfo!!.homeType) }
    }

    fun playPrevious() {
        adjacentEpisode(-1)?.let { playEpisode(playerInfo!!.id.toString(), it.id.toString(), true, playerInfo!!.homeType) }
    }

    fun fastForward() {
        controller?.seekForward()
    }

    fun rewind() {
        controller?.seekBack()
    }

    /**
     * An unknown duration is negative, so it counts as 0; 125500 ms gives 125 s, because integer
     * division truncates.
     */
    fun getDurationSeconds(): Long = (controller?.duration?.takeIf { it > 0 } ?: 0L) / 1000L

    fun getPositionSeconds(): Long = (controller?.currentPosition ?: 0L) / 1000L

    /**
     * With a 200 s duration and fraction 0.25, this gives 50.
     */
    fun getSeekPositionSeconds(fraction: Float): Long = (getDurationSeconds() * fraction).toLong()

    fun seekToFraction(fraction: Float) {
        val player = controller ?: return
        // No seek happens while the duration is unknown; 0.5 of 300000 ms seeks to 150000 ms.
        if (player.duration > 0) player.seekTo((player.duration * fraction).toLong())
    }

    val playbackSpeed: Float?
        get() = controller?.playbackParameters?.speed

    fun setPlaybackSpeed(speed: Float) {
        controller?.setPlaybackSpeed(speed)
    }

    val timerType: SleepTimer.TimerMode
        get() = sleepTimer.mode

    /** NONE stops the timer; EPISODE_TIME_LENGTH pauses at the end of the episode; the rest pause after millis. */
    fun setSleepTimer(mode: SleepTimer.TimerMode, millis: Long) {
        // The old countdown is stopped first, so only one timer can run.
        sleepTimer.stop()
        sleepTimer.mode = mode
        // The mode stays stored even when no countdown starts, and that is how the end-of-episode
        // mode is later recognised.
        if (mode == SleepTimer.TimerMode.NONE || mode == SleepTimer.TimerMode.EPISODE_TIME_LENGTH || millis <= 0) return
        sleepTimer.listener = object : SleepTimer.Listener {
            override fun onFinished() {
                sleepTimer.mode = SleepTimer.TimerMode.NONE
                controller?.pause()
            }

            override fun onTick(minutes: Long, seconds: Long) {
            }
        }
        sleepTimer.startTimer(millis)
        // Started while paused, the countdown runs only during playback; togglePlayPause resumes
        // it.
        if (!isPlaying) sleepTimer.pause()
    }

    // ---------------------------------------------------------------- progress

    fun notifyAllListenersProgress() {
        val player = controller ?: return
        val duration = player.duration.takeIf { it > 0 } ?: 0L
        for (listener in listeners.toList()) {
            listener.onProgressChanged(duration, player.currentPosition)
        }
    }

    /** "position／length" of the playing episode, or "" when nothing plays. */
    fun getEpisodeProgressLabel(episode: Episode?): String {
        if (episode == null || controller == null) return ""
        // The two durations are joined by the fullwidth slash U+FF0F.
        return formatDuration(getPositionSeconds()) + "\uFF0F" + formatDuration(episode.timeLength)
    }

    /** Stores the position of the episode in the playing history. */
    fun reportProgress(episode: Episode?, progressText: String) {
        val player = controller ?: return
        if (episode == null || progressText.isEmpty()) return
        val position = player.currentPosition
        // The episode keeps seconds (95400 ms becomes 95), while the repository is given
        // milliseconds.
        episode.timePosition = position / 1000L
        scope.launch(Dispatchers.IO) {
            JinFMApplication.getInstance().localRepository.updatePlayPosition(context, episode.channelId, episode, position)
        }
    }

    /** Loads the stream of the next episode, when it may be played, so it is queued behind the playing one. */
    fun preloadAdjacentEpisodes() {
        val info = playerInfo ?: return
        val player = controller ?: return
        // Nothing is queued when there is no next episode or it may not be played.
        val next = adjacentEpisode(1)?.takeIf { mayPlay(info, it) } ?: return
        scope.launch {
            // Preloading passes an empty access token.
            loadStreamFlow(info, next.id.toString(), info.homeType, "").collect { result ->
                if (result is PlaybackResult.Success && result.value is MediaItem) {
                    withContext(Dispatchers.Main) {
                        player.addMediaItem(result.value)
                    }
                }
            }
        }
    }

    private fun adjacentEpisode(step: Int): Episode? {
        val episodes = playerInfo?.episodes ?: return null
        // With episodes [10, 11, 12] and current 11, step 1 gives 12; with current 12 it gives
        // null, and with no current episode nothing matches.
        val index = episodes.indexOfFirst { it.id == currentEpisode?.id }
        if (index < 0) return null
        return episodes.getOrNull(index + step)
    }

    private fun onPlayerEvents(player: Player, events: Player.Events) {
        if (events.contains(Player.EVENT_MEDIA_ITEM_TRANSITION)) {
            val episodeId = mediaIdHelper.getEpisodeId(currentMediaItem.mediaId)
            // An item whose episode is not in the PlayerInfo leaves currentEpisode unchanged.
            playerInfo?.episodes?.firstOrNull { it.id.toString() == episodeId }?.let { currentEpisode = it }
        }
        if (player.playbackState == Player.STATE_ENDED) {
            // The end-of-episode timer consumes the end, so playback stays stopped instead of
            // moving on.
            if (sleepTimer.mode == SleepTimer.TimerMode.EPISODE_TIME_LENGTH) {
                sleepTimer.mode = SleepTimer.TimerMode.NONE
            } else if (SettingsStore(context).isAutoPlayback && adjacentEpisode(1)?.let { mayPlay(playerInfo!!, it) } == true) {
                playNext()
            }
        }
        notifyState()
        if (player.isPlaying) playerOpened = true
        // The listener is registered only on the controller, so player is the MediaController
        // here, and at most one loop is active at a time.
        if ((player.isLoading || player.isPlaying) && pollJob?.isActive != true) {
            pollJob = scope.launch { loadingPollLoop(player as MediaController, this@PlaybackController) }
        }
    }

    private fun notifyState() {
        val player = controller ?: return
        for (listener in listeners.toList()) {
            listener.onPlayerStateChanged(currentMediaItem, player.playbackState, player.isPlaying)
        }
    }

    companion object {
        /**
         * JvmField exposes this as a static field on PlaybackController for Java callers.
         */
        @JvmField
        val MEDIA_ID_HELPER = MediaIdHelper()
    }
}
