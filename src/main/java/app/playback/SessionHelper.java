/*
 * Session hooks the service calls on attach, stop, release and start. All of them are empty except
 * detach, and getSessionToken returns null.
 */
package app.playback;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.media.session.MediaSessionCompat;

class SessionHelper {
   private final MediaPlaybackService.SessionContext callback;

   SessionHelper(MediaPlaybackService.SessionContext callback) {
      this.callback = callback;
   }

   void onAttach(Context context) {
   }

   void onStop() {
   }

   void detach(Context context) {
      AudioManager audioManager = (AudioManager)context.getSystemService("audio");
      // The component is built from this app's package name and the MediaButtonReceiver class
      // name.
      ComponentName receiver = new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName());

      try {
         // A SecurityException is swallowed, so detach still completes during service teardown.
         audioManager.unregisterMediaButtonEventReceiver(receiver);
      } catch (SecurityException ignored) {
      }

   }

   void handleIntent(Intent intent) {
   }

   public MediaSessionCompat.Token getSessionToken() {
      return null;
   }

   void onRelease() {
   }
}
