/*
 * Binds to a MediaPlaybackService as soon as it is constructed. When the LocalBinder arrives, it
 * pushes the pending intent to the service, starts the player and reports the player to the
 * connected callback. The connection callbacks, unbind and setConnectedCallback all share the
 * connected flag, the player and the callbacks; unbind ends the binding once and drops the player.
 */
package app.playback;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ServiceBinder {
    private boolean connected = false;
    private boolean unbound = false;
    private final ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A null binder is reported as a disconnect and leaves connected false.
            if (binder == null) {
                ServiceBinder.this.disconnectedCallback.onDisconnected(ServiceBinder.this.context);
            } else {
                // The cast requires the bound service to return a
                // MediaPlaybackService.LocalBinder.
                MediaPlaybackService.LocalBinder localBinder = (MediaPlaybackService.LocalBinder)binder;
                localBinder.setContentIntent(ServiceBinder.this.pendingIntent);
                ServiceBinder.this.player = localBinder.getPlayer();
                // play runs before the callback, so the callback receives a player that has
                // already started.
                ServiceBinder.this.player.play();
                if (ServiceBinder.this.connectedCallback != null) {
                    ServiceBinder.this.connectedCallback.onConnected(ServiceBinder.this.player);
                }

                // Set last, so setConnectedCallback ignores calls until the player is ready.
                ServiceBinder.this.connected = true;
            }
        }

        // Called when the connection to the service is lost; the binding itself stays until
        // unbind.
        public void onServiceDisconnected(ComponentName name) {
            ServiceBinder.this.disconnectedCallback.onDisconnected(ServiceBinder.this.context);
            ServiceBinder.this.player = null;
            ServiceBinder.this.connected = false;
        }
    };
    private final Context context;
    private final ServiceBinder.DisconnectedCallback disconnectedCallback;
    private ServiceBinder.ConnectedCallback connectedCallback;
    private final PendingIntent pendingIntent;
    private MediaPlayer player;

    public ServiceBinder(Class<?> serviceClass, Context context, ServiceBinder.ConnectedCallback connectedCallback,
                         PendingIntent pendingIntent, ServiceBinder.DisconnectedCallback disconnectedCallback) {
        this.context = context;
        this.connectedCallback = connectedCallback;
        this.pendingIntent = pendingIntent;
        this.disconnectedCallback = disconnectedCallback;
        Intent intent = new Intent(context, serviceClass);
        context.bindService(intent, this.connection, 1);
    }

    public void unbind() {
        // Also unbinds a binding still pending, before onServiceConnected has delivered a binder.
        if (!this.unbound) {
            this.unbound = true;
            this.connected = false;
            this.context.unbindService(this.connection);
            this.player = null;
            this.connectedCallback = null;
        }

    }

    public void setConnectedCallback(ServiceBinder.ConnectedCallback callback) {
        // Before the connection arrives, the callback is dropped rather than stored, and the
        // player is not started.
        if (this.connected) {
            this.connectedCallback = callback;
            this.player.play();
            this.connectedCallback.onConnected(this.player);
        }

    }

    public interface ConnectedCallback {
        void onConnected(MediaPlayer player);
    }

    public interface DisconnectedCallback {
        void onDisconnected(Context context);
    }
}
