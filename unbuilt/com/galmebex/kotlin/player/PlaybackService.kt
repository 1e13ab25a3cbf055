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
import androidx.core.app.n_2
import androidx.core.app.q_2
import androidx.core.os.bundleOf
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.G5_2
import androidx.media3.session.S3_2
import androidx.media3.session.g3
import com.galmebex.jinfm.R
import app.media.MediaLibraryCallback
import app.media.MediaSourceFactories

abstract class PlaybackService : g3() {
 private var session: g3.c_2? = null

 @UnstableApi
 override fun s(controllerInfo: S3_2.g_2): g3.c_2? {
  // A released session is never returned; the caller gets null instead.
  val currentSession = session?.takeUnless { isSessionReleased(it) }
  if (currentSession == null) {
   Log.e("MediaService", "onGetSession returns null because the session is already released")
  }
  return currentSession
 }

 private fun isSessionReleased(mediaSession: S3_2): Boolean {
  return try {
   // Reads the release state by reflection on method "r"; any failure counts as not released, so
   // the session is still returned.
   val field = S3_2::class.java.getDeclaredMethod("r")
   field.isAccessible = true
   field.invoke(mediaSession) as Boolean
  } catch (e: Exception) {
   Log.e("MediaService", "Couldn't check if it's released:$e")
   false
  }
 }

 abstract fun createSessionActivity(): PendingIntent?

 abstract fun createActivityIntent(): PendingIntent?

 @OptIn(UnstableApi::class)
 override fun onCreate() {
  super.onCreate()
  // If setup throws, the service stops itself instead of running without a session.
  try {
   createSession()
   y(PlaybackNotificationProvider())
  } catch (e: Exception) {
   Log.e("MediaService", "Error during initialization", e)
   stopSelf()
  }
 }

 // 建立 session 使用的 callback，子類別可覆寫
 @OptIn(UnstableApi::class)
 protected open fun createBitmapLoader(): g3.c_2.b_2 =
  MediaLibraryCallback(
   context = this
  )

 @OptIn(UnstableApi::class)
 private fun createSession() {
  // 創建 ExoPlayer 實例
  val player =
   ExoPlayer.b_2(
    /* context = */ this
   )
    .k(15000)
    .j(15000)
    .g(
     i0.c_2.e_2()
      .f(1)
      .c(1)
      .a(),
     true
    )
    .h(true)
    .l(2)
    .i(MediaSourceFactories.getMediaSourceFactory())
    .f()

  // 構建 MediaSession，包含 callback
  val mediaSessionBuilder =
   g3.c_2.a_2(
    this, player, createBitmapLoader()
   )
  val sessionActivityPendingIntent = createActivityIntent()
  // The activity intent is attached only when the subclass supplies one.
  if (sessionActivityPendingIntent != null) {
   mediaSessionBuilder.c(sessionActivityPendingIntent)
  }
  session = mediaSessionBuilder.b()
   .apply {
    // These extras keep the previous and next button slots reserved in the system media controls,
    // even while those actions are unavailable.
    v(bundleOf("android.media.playback.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS" to true, "android.media.playback.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT" to true))
   }
 }

 @UnstableApi
 override fun onDestroy() {
  super.onDestroy()
  // Passed to the session before release, and only when the subclass returns an intent.
  createSessionActivity()
   ?.let { contentIntent -> session?.u(contentIntent) }
  releaseSession()
 }

 override fun onTaskRemoved(intent: Intent?) {
  super.onTaskRemoved(intent)
  // Release runs here and again from onDestroy; the second call finds session null and does
  // nothing.
  releaseSession()
  stopSelf()
 }

 @UnstableApi
 private fun releaseSession() {
  session?.apply {
   s()
   if (player.playbackState != Player.STATE_IDLE) {
    player.stop()
    player.release()
   }
   // Cleared so s() returns null from now on.
   session = null
   this@PlaybackService.g()
  }
 }

 @UnstableApi
 private inner class PlaybackNotificationProvider : G5_2.c_2 {
  override fun a() {
   // 確保權限已授予（Android 13+）
   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    // On Android 13 and above without POST_NOTIFICATIONS, nothing is posted.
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
    q_2.e(
     /* context = */ this@PlaybackService
    )
   // The channel must exist before posting on Android 8.0 and above.
   ensurePlaybackChannel(notificationManager)

   val builder =
    n_2.e_2(
     this@PlaybackService,
     "playback_channel"
    )
     .y(R.drawable.notification_icon)
     .k("播放狀況異常")
     .A(n_2.c_2()
      .h("若通知播放器持續至頂，請點擊上頭的播放按鈕，否則請開啟晨光電台 App 以重置播放器。"))
     .w(Notification.PRIORITY_DEFAULT)
     .f(true)

   // 發送通知（ID 設定為 1000）
   notificationManager.h(1000, builder.c())
  }

 }

 private fun ensurePlaybackChannel(notificationManager: q_2) {
  // Android 8.0 + (API 26) 以上版本需要建立 NotificationChannel
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
   // Must match the channel id given to the builder in a().
   val channelId = "playback_channel"

   // 檢查該 NotificationChannel 是否已經存在
   if (notificationManager.g(channelId) == null) {
    // 若不存在，建立新的 NotificationChannel
    notificationManager.d(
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
