/*
 * Keeps the tuner's current tuning and enabled flag for the UI. The constructor seeds state from
 * the shared tuner, and each selection stores the new pair in state before pushing it to the
 * tuner.
 */
package com.gartetec.tuner.ui;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

import com.gartetec.tuner.Tuner;
import com.gartetec.tuner.TunerProvider;
import com.gartetec.tuner.tuning.Tuning;

public class TunerActivityViewModel extends AndroidViewModel {

    /**
     * Immutable pair, so each change replaces the whole selection rather than mutating it.
     */
    static class TunerSelection {
        final Tuning tuning;
        final boolean enabled;

        TunerSelection(Tuning tuning, boolean enabled) {
            this.tuning = tuning;
            this.enabled = enabled;
        }
    }

    android.arch.lifecycle.n<TunerSelection> state = new android.arch.lifecycle.n<>();

    public TunerActivityViewModel(Application application) {
        super(application);
        Tuner tuner = TunerProvider.getTuner(application);
        TunerSelection selection = new TunerSelection(tuner.getTuning(), tuner.isEnabled());
        state.b(selection);
    }

    public void selectTuning(Tuning tuning, boolean enabled) {
        state.b(new TunerSelection(tuning, enabled));
        Tuner tuner = TunerProvider.getTuner(a());
        // A null tuning clears the tuner, and the enabled flag is then ignored.
        if (tuning != null) {
            tuner.setTuning(tuning, enabled);
        } else {
            tuner.clearTuning();
        }
    }
}
