/*
 * Base playback service that owns the player, the notification provider and a session helper.
 * onCreate builds the player and the provider through subclass factories. The player calls back
 * into the service as its PlaybackController, and bound clients reach the player through
 * LocalBinder. Audio focus changes duck, restore or release the player.
 * startForegroundNotification and stopForegroundNotification move the service into and out of the
 * foreground through the provider, and onDestroy tears all of this down.
 */
package app.playback;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.lifecycle.LifecycleService;

public abstract class MediaPlaybackService extends LifecycleService implements PlaybackController {
    private NotificationProvider notificationProvider;
    private MediaPlayer player;
    private SessionHelper sessionHelper;
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            // Focus changes that arrive before onCreate or after onDestroy find no player and are
            // ignored.
            if (MediaPlaybackService.this.player != null) {
                // Values -2 and -3 duck the volume, -1 releases the player, 1 to 3 restore the
                // volume, and any other value is ignored.
                if (focusChange != -3 && focusChange != -2) {
                    if (focusChange == -1) {
                        MediaPlaybackService.this.player.release();
                    } else if (focusChange == 1 || focusChange == 2 || focusChange == 3) {
                        MediaPlaybackService.this.player.setVolumeDucked(false);
                    }
                } else {
                    MediaPlaybackService.this.player.setVolumeDucked(true);
                }

            }
        }
    };
    private final MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
    };

    protected MediaPlaybackService(MediaPlaybackService.SessionContext context) {
        this.sessionHelper = new SessionHelper(context);
    }

    public abstract Intent createNotificationIntent();

    protected abstract NotificationProvider createNotificationProvider();

    protected abstract MediaPlayer createPlayer();

    @Override
    public void stopService() {
        // The provider hides the notification only while it is in the foreground.
        if (this.notificationProvider != null) {
            this.notificationProvider.hideNotification();
        }
    }

    public void stopPlayback() {
        if (this.sessionHelper != null) {
            this.sessionHelper.onStop();
        }
    }

    public void abandonAudioFocus() {
        AudioManager audioManager = (AudioManager)this.getSystemService("audio");
        audioManager.abandonAudioFocus(this.audioFocusListener);
    }

    public MediaSessionCompat.Token getMediaSessionToken() {
        // Returns null once onDestroy has run; SessionHelper itself also returns a null token.
        return this.sessionHelper != null ? this.sessionHelper.getSessionToken() : null;
    }

    public boolean requestAudioFocus() {
        AudioManager audioManager = (AudioManager)this.getSystemService("audio");
        // Returns true only when the result equals 1; the same listener is passed to
        // abandonAudioFocus so that this request can be dropped.
        return audioManager.requestAudioFocus(this.audioFocusListener, 3, 1) == 1;
    }

    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);
        // Each bind hands out a new binder, and every one of them reaches this service's player.
        return new MediaPlaybackService.LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.notificationProvider = this.createNotificationProvider();
        this.player = this.createPlayer();
    }

    @Override
    public void onDestroy() {
        this.abandonAudioFocus();
        this.stopService();
        if (this.player != null) {
            this.player.destroy();
            this.player = null;
        }

        this.sessionHelper.detach(this);
        // After this, onStartCommand, getMediaSessionToken, stopPlayback and the foreground
        // methods see null and return early.
        this.sessionHelper = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (this.sessionHelper != null) {
            this.sessionHelper.handleIntent(intent);
        }

        return 2;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        this.player.stop();
    }

    public void startForegroundNotification() {
        if (this.sessionHelper != null) {
            // The service starts itself with its own notification intent. On API 26 and later this
            // is a foreground-service start, which Android requires to be followed by
            // startForeground; showNotification makes that call.
            this.sessionHelper.onAttach(this);
            Intent intent = this.createNotificationIntent();
            if (Build.VERSION.SDK_INT >= 26) {
                this.startForegroundService(intent);
            } else {
                this.startService(intent);
            }

            if (this.notificationProvider != null) {
                this.notificationProvider.showNotification();
            }

        }
    }

    public void stopForegroundNotification() {
        if (this.sessionHelper != null) {
            // The notification stays posted, but the service leaves the foreground and the
            // notification becomes dismissible.
            this.sessionHelper.onRelease();
            if (this.notificationProvider != null) {
                this.notificationProvider.updateNotification();
            }

        }
    }

    /**
     * Returned to clients from onBind; ServiceBinder casts the binder it receives to this type.
     */
    public class LocalBinder extends Binder {
        public MediaPlayer getPlayer() {
            return MediaPlaybackService.this.player;
        }

        public void setContentIntent(PendingIntent intent) {
            if (MediaPlaybackService.this.notificationProvider != null) {
                MediaPlaybackService.this.notificationProvider.setContentIntent(intent);
            }

        }
    }

    public interface SessionContext {
    }
}
