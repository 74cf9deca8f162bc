/*
 * Builds and shows the media-style foreground notification for a MediaPlaybackService. Subclasses
 * supply the actions, the compact-view indices, the broadcast action and extra builder settings;
 * this base combines them with the metadata source and the service's session token.
 * showNotification puts the service in the foreground, and updateNotification leaves the
 * foreground but keeps the notification. refreshNotification re-posts it, and hideNotification
 * removes it. All of these share the foreground and showRequested flags, and every post uses id
 * 1010, so each one replaces the last.
 */
package app.playback;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public abstract class BaseNotificationProvider implements NotificationProvider {
    private final String channelId;
    private final MediaPlaybackService service;
    private final NotificationManagerCompat notificationManager;
    private boolean foreground = false;
    private boolean showRequested = false;
    private PendingIntent contentIntent;
    private MediaMetadataSource metadata;

    public BaseNotificationProvider(MediaPlaybackService service, MediaMetadataSource metadata, String channelName, String channelDescription, String channelId) {
        this.service = service;
        this.metadata = metadata;
        this.channelId = channelId;
        // Notification channels exist only on API 26 and later; earlier versions post without one.
        if (Build.VERSION.SDK_INT >= 26) {
            this.createChannel(channelName, channelDescription, channelId);
        }

        // If the package has no launch intent, contentIntent stays null until setContentIntent
        // supplies one.
        Intent launchIntent = service.getPackageManager().getLaunchIntentForPackage(service.getPackageName());
        if (launchIntent != null) {
            this.contentIntent = PendingIntent.getActivity(service, 0, launchIntent, 67108864);
        }

        this.notificationManager = NotificationManagerCompat.from(service);
        // Clears any notifications this app left posted before anything new is shown.
        this.notificationManager.cancelAll();
    }

    private Notification buildNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.service, this.channelId);
        // The same broadcast serves as the cancel button intent and the delete intent, so
        // dismissing the notification also sends the subclass's action.
        PendingIntent intent = this.createContentIntent(this.getBroadcastAction());
        int[] actionIndices = this.getActionIndices();
        builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(actionIndices)
                        .setCancelButtonIntent(intent)
                        .setShowCancelButton(false)
                        .setMediaSession(this.service.getMediaSessionToken()))
                .setSmallIcon(this.metadata.getSmallIcon())
                .setCategory("transport")
                .setVisibility(1)
                .setShowWhen(false)
                .setDeleteIntent(intent)
                .setColor(this.metadata.getColor());
        // Runs before the title, text, ongoing flag and large icon are set, so any of those fields
        // a subclass sets here are overwritten.
        this.customizeBuilder(builder, this.showRequested);
        if (Build.VERSION.SDK_INT >= 31) {
            builder.setForegroundServiceBehavior(1);
        }

        // The ongoing flag follows showRequested: it is true after showNotification and false
        // after updateNotification, so the notification can only be swiped away once it has been
        // updated.
        builder.setContentTitle(this.metadata.getTitle()).setContentText(this.metadata.getSubtitle()).setOngoing(this.showRequested).setLargeIcon(this.metadata.getLargeIcon());
        if (this.contentIntent != null) {
            builder.setContentIntent(this.contentIntent);
        }

        // Actions are added last; the indices from getActionIndices must point into the actions
        // added here.
        this.addActions(builder);
        return builder.build();
    }

    private void createChannel(String name, String description, String channelId) {
        NotificationManager manager = (NotificationManager)this.service.getSystemService("notification");
        NotificationChannel channel = new NotificationChannel(channelId, name, 2);
        channel.setDescription(description);
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(1);
        manager.createNotificationChannel(channel);
    }

    @Override
    public void hideNotification() {
        // The flag makes repeated calls do nothing until the next showNotification.
        if (this.foreground) {
            this.service.stopService(this.service.createNotificationIntent());
            this.service.stopForeground(true);
            this.foreground = false;
        }

    }

    @Override
    public void showNotification() {
        this.showRequested = true;
        // showRequested is set before the build so the notification is marked ongoing.
        Notification notification = this.buildNotification();
        if (Build.VERSION.SDK_INT >= 29) {
            this.service.startForeground(1010, notification, 2);
        } else {
            this.service.startForeground(1010, notification);
        }

        this.foreground = true;
    }

    public void setContentIntent(PendingIntent intent) {
        this.contentIntent = intent;
    }

    @Override
    public void updateNotification() {
        this.showRequested = false;
        if (this.foreground) {
            // Passing false leaves the notification posted; the refresh then re-posts it as not
            // ongoing.
            this.service.stopForeground(false);
            this.refreshNotification();
        }

    }

    protected abstract void addActions(NotificationCompat.Builder builder);

    protected abstract void customizeBuilder(NotificationCompat.Builder builder, boolean showRequested);

    protected abstract int[] getActionIndices();

    protected abstract String getBroadcastAction();

    protected PendingIntent createContentIntent(String action) {
        Intent intent = new Intent(action);
        intent.addFlags(268435456);
        // Every call uses request code 1010, so calls with the same action resolve to one matching
        // PendingIntent.
        return PendingIntent.getBroadcast(this.service, 1010, intent, 201326592);
    }

    protected void refreshNotification() {
        // Does nothing before showNotification or after hideNotification.
        if (this.foreground) {
            Notification notification = this.buildNotification();
            this.notificationManager.notify(1010, notification);
        }

    }
}
