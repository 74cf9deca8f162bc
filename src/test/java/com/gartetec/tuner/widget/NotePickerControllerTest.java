/*
 * Puts a NotePicker and the seven octave buttons in a plain layout, hands the layout to
 * NotePickerController and records each pitch it reports along with its confirm flag. Taps are
 * made as down-up pairs at a given angle, 140 px from the picker's center.
 */
package com.gartetec.tuner.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.gartetec.tuner.R;

import java.util.ArrayList;
import java.util.List;

import music.audio.Pitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotePickerControllerTest {

    @Test
    public void tapOnTheRingPicksThePitchClassAtThatAngle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        NotePicker picker = new NotePicker(activity, null);
        picker.setId(R.id.note_name_picker);
        // A 400 x 400 picker puts its center at (200, 200), the point tap works from.
        root.addView(picker, new LinearLayout.LayoutParams(400, 400));
        int[] octaveIds = {R.id.octave_1, R.id.octave_2, R.id.octave_3, R.id.octave_4,
                R.id.octave_5, R.id.octave_6, R.id.octave_7};
        for (int id : octaveIds) {
            HighlightButton button = new HighlightButton(activity, null);
            button.setId(id);
            root.addView(button);
        }
        List<String> picked = new ArrayList<>();
        NotePickerController controller =
                new NotePickerController(root, (pitch, confirm) -> picked.add(pitch + " " + confirm));
        // Measuring and laying out give the picker its size, so the touch coordinates fall on the
        // ring.
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 600);
        // A name picked before any octave, range or note takes the lowest octave.
        tap(picker, 0);
        assertEquals(List.of("A1 true"), picked);
        // A current note of A4 makes later taps fall in octave 4.
        controller.setNoteInternal(Pitch.parse("A4"));
        picked.clear();

        // Sectors of 30 degrees run clockwise from A at the top; an angle rounds to the nearest.
        for (int degrees : new int[]{350, 40, 100, 200}) {
            tap(picker, degrees);
        }
        assertEquals(List.of("A4 true", "A#4 true", "C4 true", "E4 true"), picked);
    }

    private static void tap(NotePicker picker, double degrees) {
        // y subtracts the cosine because screen y grows downward, so 0° is straight up.
        double radius = 140, angle = Math.toRadians(degrees);
        float x = (float) (200 + radius * Math.sin(angle));
        float y = (float) (200 - radius * Math.cos(angle));
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
