/*
 * Supplies PlaybackService with PendingIntents that open MainActivity. The one from
 * createActivityIntent is attached when the session is built, and the TaskStackBuilder one from
 * createSessionActivity replaces it in onDestroy.
 */
package com.galmebex.kotlin.player

import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.TaskStackBuilder
import com.galmebex.jinfm.ui.MainActivity

class JinPlaybackService : PlaybackService() {
 override fun createSessionActivity(): PendingIntent? =
   TaskStackBuilder.create(this).run {
    addNextIntent(Intent(this@JinPlaybackService, MainActivity::class.java))
    getPendingIntent(
     0,
     PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
   }
 
 override fun createActivityIntent(): PendingIntent =
   PendingIntent.getActivity(
    /* context = */ this,
    /* requestCode = */ 0,
    /* intent = */ Intent(
    /* packageContext = */ this,
    /* cls = */ MainActivity::class.java
   ),
    /* flags = */ PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
   )

 companion object
  }
