package com.gartetec.tuner.ui;

import app.services.AppServices;
import app.services.TuningPreferences;

import tuner2.Temperament;

import tuner2.Tuning;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * ViewModel that holds the current tuning and whether it was chosen by the user.
 */
public class TunerViewModel extends AndroidViewModel {

    private MutableLiveData<Snapshot> liveState = new MutableLiveData<>();

    public TunerViewModel(Application application) {
        super(application);

        final TuningPreferences prefs = AppServices.getTuningPreferences(application);

        // Initialize with the persisted values.
        Tuning track = prefs.getTargetNotes();
        // The initial snapshot takes its fromUser flag from whether target notes are enabled in
        // preferences.
        liveState.setValue(new Snapshot(track, prefs.isTargetNotesEnabled()));

        // Observe changes to the persisted tuning.
        if (track != null && track.getId() != null) {
            // Only a tuning with an id can be observed; each change re-reads the enabled flag
            // instead of reusing the one above.
            AppServices.getTuningRepository(application).fetchTuning(
                    track.getId(),
                    observed -> this.onTrackChanged(prefs, observed));
        }
    }

    private void onTrackChanged(TuningPreferences prefs, Tuning observed) {
        liveState.setValue(new Snapshot(observed, prefs.isTargetNotesEnabled()));
    }

    /**
     * Null updates are ignored, so the current snapshot and stored notes stay as they were.
     */
    private void applyTrack(boolean fromUser, TuningPreferences prefs, Tuning observed) {
        if (observed != null) {
            liveState.setValue(new Snapshot(observed, fromUser));
            prefs.setTargetNotes(observed, fromUser);
        }
    }


    /**
     * If trackToUse is null the persisted target notes are cleared.
     */
    public void setTrack(Tuning trackToUse, boolean fromUser) {
        // The snapshot is published before persisting, including a null track.
        liveState.setValue(new Snapshot(trackToUse, fromUser));

        TuningPreferences prefs = AppServices.getTuningPreferences(getApplication());
        if (trackToUse != null) {
            prefs.setTargetNotes(trackToUse, fromUser);
            // Also set transposition level based on the track.
            if (fromUser) {
                // Transposition follows the track only for user choices.
                prefs.setTranspositionPitch(trackToUse.getTransposition());
            }
        }
        else {
            prefs.clearTargetNotes();
        }
    }

    /**
     * Looks the persisted tuning and temperament up again in storage, once per call.
     */
    public void reload() {
        final TuningPreferences prefs = AppServices.getTuningPreferences(getApplication());

        final Tuning persistedTrack = prefs.getTargetNotes();
        // Read once here; later updates reuse this value even if the stored flag changes.
        final boolean fromUser = prefs.isTargetNotesEnabled();

        if (persistedTrack != null && persistedTrack.getId() != null) {
            AppServices.getTuningRepository(getApplication()).fetchTuning(
                    persistedTrack.getId(),
                    triggered -> applyTrack(fromUser, prefs, triggered));
        }

        // Persist temperament changes that differ from the stored one.
        final Temperament persistedTemperament = prefs.getCurrentTemperament();
        if (persistedTemperament != null && persistedTemperament.getId() != null) {
            AppServices.getTuningRepository(getApplication()).fetchTemperament(
                    persistedTemperament.getId(),
                    temperament -> {
                        // Compares with the temperament read at subscription, not the latest
                        // stored one, so every differing update is written.
                        if (temperament != null && !temperament.equals(persistedTemperament)) {
                            prefs.setTemperament(temperament);
                        }
                    });
        }
    }

    /**
     * Exposed as read-only LiveData so only this class publishes snapshots.
     */
    LiveData<Snapshot> getLiveState() {
        return liveState;
    }

    static class Snapshot {
        final Tuning track;
        final boolean fromUser;

        Snapshot(Tuning track, boolean fromUser) {
            this.track = track;
            this.fromUser = fromUser;
        }
    }

}
