/*
 * Holds the dial's animated state. The shown cents value eases toward the latest target at a speed
 * proportional to the range. The visible range is animated over 250 ms to fit readings beyond ±50
 * cents, and tick spacing follows it. updateTarget feeds readings in and copyState hands a
 * snapshot to the renderer. These, animateRange and the animator's setter are synchronized, so
 * their updates never interleave.
 */
package com.gartetec.tuner.widget;

import tuner.TuningDirection;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Keep;

class VUMeterModel {

    private static final int[] MAJOR_TICKS = {5, 10, 20, 50, 100, 200};
    private static final int[] MINOR_TICKS = {1, 5, 10, 25, 50, 100};

    private TuningDirection reading;

    private float range = 100;
    private int rangeTarget = 100;
    private double offset = -50.0;
    private int majorTick = 10;
    private int minorTick = 5;

    private ObjectAnimator rangeAnimator;
    private double displayedValue = -50.0;
    private double targetValue = -50.0;
    private long lastUpdateNanos = -1;

    private int roundRange(float range) {
        // Rounds up to a multiple of 100 and clamps to 100..2000: 130 gives 200, 100 stays 100,
        // and 5000 gives 2000.
        return Math.max(100, Math.min(2000, 100 * (int)((range / 100) + 0.9999)));
    }

    private void smoothTowardsTarget() {
        long nanos = System.nanoTime();
        // The first call has no previous time and uses one microsecond instead.
        double elapsedTime = lastUpdateNanos >= 0 ? (nanos - lastUpdateNanos) * 1e-9 : 1e-6;
        lastUpdateNanos = nanos;

        double delta = range * elapsedTime;
        double deltaThreshold = range * 0.000001;
        // Moves at most four ranges per second: at range 100 and 16 ms, up to 6.4 cents.
        double maxDiff = delta / 0.25;
        if (targetValue > displayedValue) {
            displayedValue = Math.min(targetValue, displayedValue + maxDiff);
        } else {
            displayedValue = Math.max(targetValue, displayedValue - maxDiff);
        }
        // Snaps to the target once within a millionth of the range, so the easing ends exactly.
        if (!(Math.abs(targetValue - displayedValue) > deltaThreshold)) {
            displayedValue = targetValue;
        }
    }

    @Keep
    synchronized private void setRangeInternal(float range) {
        offset = -(range / 2);
        this.range = range;
        for (int i = 0; i < MAJOR_TICKS.length; i++) {
            majorTick = MAJOR_TICKS[i];
            minorTick = MINOR_TICKS[i];
            // Takes the first step with at most 11 major ticks. Range 300 skips 5, 10 and 20, then
            // picks major 50 and minor 25.
            if ((range / majorTick) <= 11) {
                break;
            }
        }
    }

    synchronized void updateTarget(double newValue, TuningDirection reading) {
        if (Math.abs(newValue) > 50.0) {
            // Readings beyond ±50 ask for twice their size: 73 cents gives 146, which rounds to a
            // 200 range.
            animateRange((int)(Math.abs(newValue) * 2 + 0.5));
        } else {
            animateRange(100);
        }
        this.reading = reading;
        // Eases toward the old target over the elapsed time before the target is replaced.
        smoothTowardsTarget();
        // The target is clamped to the current range, which may still be mid-animation.
        targetValue = Math.max(Math.min(newValue, offset + range), offset);
    }

    synchronized void animateRange(float target) {
        int newTargetValue = roundRange(target);
        // A new animation starts only when the rounded target changes, so repeated similar
        // readings don't restart it.
        if (newTargetValue != rangeTarget) {
            rangeTarget = newTargetValue;
            if (rangeAnimator != null) {
                rangeAnimator.cancel();
            }
            // Starting from the current range lets a cancelled animation carry on from where it
            // stopped.
            rangeAnimator = ObjectAnimator.ofFloat(this, "rangeInternal", range, rangeTarget);
            rangeAnimator.setInterpolator(new LinearInterpolator());
            rangeAnimator.setDuration(250);
            rangeAnimator.start();
        }
    }

    synchronized void copyState(SlideAnimation state) {
        // Advances the easing first so the snapshot reflects the time of the frame.
        smoothTowardsTarget();
        state.cents = (float)displayedValue;
        state.range = range;
        state.minCents = (float)offset;
        state.majorTickStep = majorTick;
        state.minorTickStep = minorTick;
        state.direction = reading;
    }
}
