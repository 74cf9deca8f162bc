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
        Tuning tuning = prefs.getTargetNotes();
        // The initial snapshot takes its fromUser flag from whether target notes are enabled in
        // preferences.
        liveState.setValue(new Snapshot(tuning, prefs.isTargetNotesEnabled()));

        // Observe changes to the persisted tuning.
        if (tuning != null && tuning.getId() != null) {
            // Only a tuning with an id can be observed; each change re-reads the enabled flag
            // instead of reusing the one above.
            AppServices.getTuningRepository(application).fetchTuning(
                    tuning.getId(),
                    observed -> this.onTuningChanged(prefs, observed));
        }
    }

    private void onTuningChanged(TuningPreferences prefs, Tuning observed) {
        liveState.setValue(new Snapshot(observed, prefs.isTargetNotesEnabled()));
    }

    /**
     * Null updates are ignored, so the current snapshot and stored notes stay as they were.
     */
    private void applyTuning(boolean fromUser, TuningPreferences prefs, Tuning observed) {
        if (observed != null) {
            liveState.setValue(new Snapshot(observed, fromUser));
            prefs.setTargetNotes(observed, fromUser);
        }
    }


    /**
     * If tuningToUse is null the persisted target notes are cleared.
     */
    public void setTuning(Tuning tuningToUse, boolean fromUser) {
        // The snapshot is published before persisting, including a null tuning.
        liveState.setValue(new Snapshot(tuningToUse, fromUser));

        TuningPreferences prefs = AppServices.getTuningPreferences(getApplication());
        if (tuningToUse != null) {
            prefs.setTargetNotes(tuningToUse, fromUser);
            // Also set transposition level based on the tuning.
            if (fromUser) {
                // Transposition follows the tuning only for user choices.
                prefs.setTranspositionPitch(tuningToUse.getTransposition());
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

        final Tuning persistedTuning = prefs.getTargetNotes();
        // Read once here; later updates reuse this value even if the stored flag changes.
        final boolean fromUser = prefs.isTargetNotesEnabled();

        if (persistedTuning != null && persistedTuning.getId() != null) {
            AppServices.getTuningRepository(getApplication()).fetchTuning(
                    persistedTuning.getId(),
                    triggered -> applyTuning(fromUser, prefs, triggered));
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
        final Tuning tuning;
        final boolean fromUser;

        Snapshot(Tuning tuning, boolean fromUser) {
            this.tuning = tuning;
            this.fromUser = fromUser;
        }
    }

}
