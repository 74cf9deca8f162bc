package com.gartetec.tuner.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import tuner.TuningDirection;

// Native graphics mode lets the range animator reach the private setRangeInternal, as on a device.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VUMeterModelTest {

    @Test
    public void rangeWidensWithTheReadingAndNarrowsBack() {
        VUMeterModel model = new VUMeterModel();
        // 120 cents needs a range of 240, rounded up to 300 with 50-cent labels; the fields are
        // range, minCents, majorTickStep, minorTickStep and direction.
        assertEquals("300.0 -150.0 50 25 sharp", dialAfter(model, 120, TuningDirection.sharp));
        assertEquals("100.0 -50.0 10 5 inTune", dialAfter(model, 10, TuningDirection.inTune));
    }

    private static String dialAfter(VUMeterModel model, double cents, TuningDirection direction) {
        model.updateTarget(cents, direction);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        SlideAnimation state = new SlideAnimation();
        model.copyState(state);
        return state.range + " " + state.minCents + " " + state.majorTickStep + " "
                + state.minorTickStep + " " + state.direction;
    }
}
