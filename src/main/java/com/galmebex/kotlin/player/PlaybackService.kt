/*
 * Runs a Media3 library service that owns one ExoPlayer inside a MediaLibrarySession, held in the
 * nullable session field shared by every lifecycle method. onCreate builds the player and session,
 * and onGetSession hands that session to controllers until it is released. onDestroy and
 * onTaskRemoved release the session and player and null the field. Subclasses supply the session
 * activity intents and may replace the callback. An inner listener posts a fallback notification
 * when the system refuses a foreground start.
 */
package com.galmebex.kotlin.player

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.annotation.OptIn
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.os.bundleOf
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.galmebex.jinfm.R
import app.media.MediaLibraryCallback
import app.media.MediaSourceFactories

abstract class PlaybackService : MediaLibraryService() {
 /**
  * This is null before createSession succeeds and after releaseSession, and only those two methods
  * write it.
  */
 private var session: MediaLibraryService.MediaLibrarySession? = null

 @UnstableApi
 override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibraryService.MediaLibrarySession? {
  val currentSession = session?.takeUnless { isSessionReleased(it) }
  // Returning null from onGetSession makes Media3 reject the controller connection.
  if (currentSession == null) {
   Log.e("MediaService", "onGetSession returns null because the session is already released")
  }
  return currentSession
 }

 private fun isSessionReleased(mediaSession: MediaSession): Boolean {
  return try {
   // Reads the release state by reflection on the package-private method "isReleased"; any failure counts as not released, so
   // the session is still returned.
   val method = MediaSession::class.java.getDeclaredMethod("isReleased")
   method.isAccessible = true
   method.invoke(mediaSession) as Boolean
  } catch (e: Exception) {
   Log.e("MediaService", "Couldn't check if it's released:$e")
   false
  }
 }

 /**
  * createActivityIntent is used when the session is built, while this one is read only in
  * onDestroy.
  */
 abstract fun createSessionActivity(): PendingIntent?

 abstract fun createActivityIntent(): PendingIntent?

 @OptIn(UnstableApi::class)
 override fun onCreate() {
  super.onCreate()
  // If building fails, the service stops itself and session may stay null, so later onGetSession
  // calls return null.
  try {
   createSession()
   setListener(PlaybackNotificationProvider())
  } catch (e: Exception) {
   Log.e("MediaService", "Error during initialization", e)
   stopSelf()
  }
 }

 // 建立 session 使用的 callback，子類別可覆寫
 @OptIn(UnstableApi::class)
 protected open fun createSessionCallback(): MediaLibraryService.MediaLibrarySession.Callback =
  MediaLibraryCallback(
   context = this
  )

 /**
  * Seek back and forward both move 15000 ms (15 s). Passing true lets the player handle audio
  * focus, and the noisy flag pauses playback when output becomes noisy, such as when headphones
  * are unplugged. WAKE_MODE_NETWORK keeps the device and Wi-Fi awake during streaming.
  */
 @OptIn(UnstableApi::class)
 private fun createSession() {
  // 創建 ExoPlayer 實例
  val player =
   ExoPlayer.Builder(
    /* context = */ this
   )
    .setSeekBackIncrementMs(15000)
    .setSeekForwardIncrementMs(15000)
    .setAudioAttributes(
     AudioAttributes.Builder()
      .setUsage(C.USAGE_MEDIA)
      .setContentType(C.AUDIO_CONTENT_TYPE_SPEECH)
      .build(),
     true
    )
    .setHandleAudioBecomingNoisy(true)
    .setWakeMode(C.WAKE_MODE_NETWORK)
    .setMediaSourceFactory(MediaSourceFactories.getMediaSourceFactory())
    .build()

  // 構建 MediaSession，包含 callback
  val mediaSessionBuilder =
   MediaLibraryService.MediaLibrarySession.Builder(
    this, player, createSessionCallback()
   )
  val sessionActivityPendingIntent = createActivityIntent()
  // When the subclass returns null, the session is built without a session activity.
  if (sessionActivityPendingIntent != null) {
   mediaSessionBuilder.setSessionActivity(sessionActivityPendingIntent)
  }
  session = mediaSessionBuilder.build()
   .apply {
    // These extras ask system media controls to keep the previous and next button slots, even when
    // those commands are unavailable.
    setSessionExtras(bundleOf("android.media.playback.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS" to true, "android.media.playback.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT" to true))
   }
 }

 @UnstableApi
 override fun onDestroy() {
  super.onDestroy()
  // The session activity is swapped before release, and a null result keeps the existing one.
  createSessionActivity()
   ?.let { contentIntent -> session?.setSessionActivity(contentIntent) }
  releaseSession()
 }

 /**
  * Removing the task ends playback. A later onDestroy finds session already null, so its release
  * and swap do nothing.
  */
 override fun onTaskRemoved(intent: Intent?) {
  super.onTaskRemoved(intent)
  releaseSession()
  stopSelf()
 }

 @UnstableApi
 private fun releaseSession() {
  // The session is released before its player. The player is stopped only if it is not idle and is
  // then released, and clearListener detaches the notification listener.
  session?.apply {
   release()
   if (player.playbackState != Player.STATE_IDLE) {
    player.stop()
   }
   player.release()
   // Cleared so onGetSession() returns null from now on.
   session = null
   this@PlaybackService.clearListener()
  }
 }

 @UnstableApi
 private inner class PlaybackNotificationProvider : MediaSessionService.Listener {
  /**
   * On Android 13 and later without POST_NOTIFICATIONS, this returns without notifying.
   */
  override fun onForegroundServiceStartNotAllowedException() {
   // 確保權限已授予（Android 13+）
   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    if (this@PlaybackService.checkSelfPermission(
      /* permission = */ android.Manifest.permission.POST_NOTIFICATIONS
     ) != PackageManager.PERMISSION_GRANTED
    ) {
     // 權限未授予，無法發送通知
     return
    }
   }

   // 建立後台通知頻道（Android 8.0 以上需要）
   val notificationManager =
    NotificationManagerCompat.from(
     /* context = */ this@PlaybackService
    )
   // On API 26 and later, the channel has to exist before notify can post to it.
   ensurePlaybackChannel(notificationManager)

   // No content intent is set, so tapping the notification only dismisses it through auto-cancel.
   val builder =
    NotificationCompat.Builder(
     this@PlaybackService,
     "playback_channel"
    )
     .setSmallIcon(R.drawable.notification_icon)
     .setContentTitle("播放狀況異常")
     .setStyle(NotificationCompat.BigTextStyle()
      .bigText("若通知播放器持續至頂，請點擊上頭的播放按鈕，否則請開啟晨光電台 App 以重置播放器。"))
     .setPriority(Notification.PRIORITY_DEFAULT)
     .setAutoCancel(true)

   // 發送通知（ID 設定為 1000）
   notificationManager.notify(1000, builder.build())
  }

 }

 /**
  * Creates the channel only once, and later calls leave an existing channel's name and importance
  * unchanged.
  */
 private fun ensurePlaybackChannel(notificationManager: NotificationManagerCompat) {
  // Android 8.0 + (API 26) 以上版本需要建立 NotificationChannel
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
   // Must match the channel id given to the builder in onForegroundServiceStartNotAllowedException().
   val channelId = "playback_channel"

   // 檢查該 NotificationChannel 是否已經存在
   if (notificationManager.getNotificationChannel(channelId) == null) {
    // 若不存在，建立新的 NotificationChannel
    notificationManager.createNotificationChannel(
     NotificationChannel(
      /* id = */ channelId,
      /* name = */ "播放狀況異常",
      /* importance = */ NotificationManager.IMPORTANCE_DEFAULT
     )
    )
   }
  }
 }

  companion object
}
