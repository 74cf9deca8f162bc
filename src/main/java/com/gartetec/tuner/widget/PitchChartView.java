/*
 * Displays a pitch graph through a PitchGraphRenderer, which the RenderTextureView base creates
 * via createRenderer and exposes as renderer. Readings, signal state and note labels are passed to
 * that renderer while holding this view's monitor. setIsTuning instead hands its flag to the base
 * class's setRunning, without the lock.
 */
package com.gartetec.tuner.widget;

import android.content.Context;
import android.util.AttributeSet;
import music.audio.Note;
import tuner.TuningDirection;

public class PitchChartView extends RenderTextureView<PitchGraphRenderer> {

    public PitchChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyNotation(final Context context) {
        // Holding the view's lock keeps label reloading from interleaving with the other renderer
        // calls made under it.
        synchronized (this) {
            renderer.loadNoteLabels(context);
        }
    }

    @Override
    protected PitchGraphRenderer createRenderer(Context context, AttributeSet attrs, int defStyle) {
        return new PitchGraphRenderer(context);
    }

    public void setReading(final Note note, final int cents, final TuningDirection direction) {
        synchronized (this) {
            renderer.addNote(note, cents, direction);
        }
    }

    public void setSignalDetected(final boolean signalDetected) {
        synchronized (this) {
            // markSilent records a silent reading on false, so the signal state passes unchanged.
            renderer.setSignalDetected(signalDetected);
        }
    }

    public void setIsTuning(final boolean isTuning) {
        super.setRunning(isTuning);
    }
}
