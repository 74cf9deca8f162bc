/*
 * Holds the bound player in LiveData for the UI. connect binds through a ServiceConnector and
 * publishes the player once the binding delivers it; onCleared unbinds.
 */
package app.playback;

import android.app.PendingIntent;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class PlaybackViewModel<P extends MediaPlayer> extends ViewModel {
    private MutableLiveData<P> playerLiveData = new MutableLiveData<>();
    private ServiceConnector connector = new ServiceConnector();

    protected void onCleared() {
        super.onCleared();
        this.connector.disconnect();
        this.connector = null;
    }

    @SuppressWarnings("unchecked")
    public void connect(Context context, PendingIntent pendingIntent, Class clazz, ServiceBinder.DisconnectedCallback disconnectedCallback) {
        // Binding with the application context keeps the binding from holding an Activity; the
        // cast to P is unchecked, so a player of the wrong type is not caught here.
        this.connector.connect(context.getApplicationContext(), clazz, (player) ->
                this.playerLiveData.setValue((P) player), disconnectedCallback, pendingIntent);
    }

    public LiveData<P> getPlayerLiveData() {
        return this.playerLiveData;
    }
}
