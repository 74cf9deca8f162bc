/*
 * Contract the service uses to show, update and hide its playback notification.
 */
package app.playback;

import android.app.PendingIntent;

public interface NotificationProvider {
   void hideNotification();

   void showNotification();

   void setContentIntent(PendingIntent intent);

   void updateNotification();
}
