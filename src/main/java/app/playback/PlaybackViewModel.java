package app.playback;

import android.app.PendingIntent;
import android.content.Context;

import androidx.lifecycle.U_2;
import androidx.lifecycle.v_2;
import androidx.lifecycle.y_2;

public class PlaybackViewModel extends U_2 {
    private y_2 playerLiveData = new y_2();
    private ServiceConnector connector = new ServiceConnector();

    /**
     * Unbinds when cleared; connect must not be called afterwards because connector is null.
     */
    protected void d() {
        super.d();
        this.connector.disconnect();
        this.connector = null;
    }

    public void connect(Context context, PendingIntent pendingIntent, Class clazz, ServiceBinder.DisconnectedCallback disconnectedCallback) {
        // Binding with the application context keeps it from holding the calling activity. Each
        // connected player is handed to playerLiveData.
        this.connector.connect(context.getApplicationContext(), clazz, (player) ->
                this.playerLiveData.o(player), disconnectedCallback, pendingIntent);
    }

    public v_2 getPlayerLiveData() {
        return this.playerLiveData;
    }
}
