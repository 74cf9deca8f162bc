/*
 * Robolectric tests that drive the tuner activity end to end by feeding it synthetic sound. Each
 * test grants the record permission, stores a target tuning and plays a sine through
 * ShadowAudioRecord's source provider, then reads the fragment's view model, views and dialogs.
 * listen builds the activity; listenAgain pauses and resumes that same activity with a new
 * microphone, so it must follow a listen call. heard pumps the main looper while the detector
 * reads on its own thread. clearTuning resets the stored targets and the static Note tuning after
 * each test, so the next test starts from equal temperament at 440 Hz.
 */
package com.gartetec.tuner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.ViewModelProvider;

import com.gartetec.tuner.R;
import com.gartetec.tuner.settings.TemperamentListTest;
import com.gartetec.tuner.widget.NoteWheel;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.services.AppServices;
import music.audio.EqualTemperament;
import music.audio.Note;
import music.audio.Pitch;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import tuner.FloatAudioTrackShadow;
import tuner.TuningDirection;
import tuner2.Tuning;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FloatAudioTrackShadow.class)
public class TunerScreenTest {
    /** The standard guitar tuning that the app ships. */
    private static final Tuning GUITAR = Tuning.parse("440,=,5c64de45-3a28-4c4c-8a46-b2a783a574a9,=,E2,=,A2,=,D3,=,G3,=,B3,=,E4");
    /**
     * Robolectric's application; the permission grant, the preferences and the services below are
     * all tied to it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by listen and reused by listenAgain for pause and resume; it is null until listen has
     * run.
     */
    private ActivityController<TunerActivity> activity;
    /**
     * The fragment found under the tag "tf"; heard scopes its view model lookup to it.
     */
    private TunerFragment screen;

    /** One second of a sine at the microphone (16-bit, 44100 Hz), then the end of the input. */
    private static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * hz is the sine's frequency; peak is its amplitude as a fraction of full scale, so 0.5
         * swings to about ±16383.
         */
        final double hz, peak;
        /**
         * Index of the next sample. It is volatile because the recording thread advances it while
         * heard's loop on the test thread reads it.
         */
        volatile int sample;

        Microphone(double hz, double peak) {
            this.hz = hz;
            this.peak = peak;
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            // Each 16-bit sample takes two bytes, so size / 2 samples fit; capping at 44100 -
            // sample ends the input after one second. For example, size 4096 at sample 43000 gives
            // min(2048, 1100) = 1100 samples, and from sample 44100 on, n is 0.
            int n = Math.min(size / 2, 44100 - sample);
            for (int i = 0; i < n; i++, sample++) {
                // With hz 0 the sine is 0 at every sample, so listen(0, 0, ...) gives pure
                // silence.
                short s = (short) (peak * 32767 * Math.sin(2 * Math.PI * hz * sample / 44100));
                // Little-endian order: the low byte first, then the high byte taken from the
                // arithmetic shift.
                data[offset + 2 * i] = (byte) s;
                data[offset + 2 * i + 1] = (byte) (s >> 8);
            }
            // The count is returned in bytes, not in samples; a return of 0 is the end of the
            // input.
            return n * 2;
        }
    }

    /** Opens the tuner screen with the tuning, lets it hear the tone and returns its display model. */
    private TunerFragment.TunerViewModel listen(double hz, double peak, Tuning tuning) throws Exception {
        // Called first, so that the preferences written below belong to the services this run
        // uses.
        TemperamentListTest.freshServices();
        // The grant comes before the activity is built, so it already holds when the screen starts
        // recording.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Most tests pass null here, which is handed to setTargetNotes unchanged with enabled
        // true.
        AppServices.getTuningPreferences(app).setTargetNotes(tuning, true);
        Microphone microphone = new Microphone(hz, peak);
        // Every AudioRecord the app creates from now on reads from this one microphone.
        ShadowAudioRecord.setSourceProvider(record -> microphone);
        // setup() runs create, start and resume, so the screen is already listening when heard
        // starts pumping the looper.
        activity = Robolectric.buildActivity(TunerActivity.class).setup();
        screen = (TunerFragment) activity.get().getSupportFragmentManager().findFragmentByTag("tf");
        return heard(microphone);
    }

    /** The screen is left and opened again, and listens anew to a tone at the microphone. */
    private TunerFragment.TunerViewModel listenAgain(double hz) throws Exception {
        Microphone microphone = new Microphone(hz, 0.5);
        ShadowAudioRecord.setSourceProvider(record -> microphone);
        // A pause and resume of the same activity makes the screen record again, and the provider
        // set just above now serves a microphone that starts at sample 0.
        activity.pause().resume();
        return heard(microphone);
    }

    private TunerFragment.TunerViewModel heard(Microphone microphone) throws Exception {
        // The main thread runs on while the detector listens.
        for (int i = 0; i < 15 || microphone.sample < 44100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The view model is scoped to the fragment, so this returns the instance the screen has
        // been filling rather than a new one.
        return new ViewModelProvider(screen).get(TunerFragment.TunerViewModel.class);
    }

    /** What the meter and chart pages read from the display model. */
    private static Object shown(TunerFragment.TunerViewModel model, String field) throws Exception {
        // The display fields are private, so reflection opens them; the name must match a declared
        // field, or getDeclaredField throws NoSuchFieldException.
        Field f = TunerFragment.TunerViewModel.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(model);
    }

    /**
     * The chart page's render thread finds no surface here: this draws its frame, which takes in
     * the latest reading.
     */
    private void drawChartFrame() {
        // The child fragment tagged "f1" holds the chart view.
        View chart = screen.getChildFragmentManager().findFragmentByTag("f1").getView();
        // A 100 x 100 bitmap canvas that is thrown away afterwards; the test needs only the side
        // effect of the frame taking in the reading.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // drawFrame is not public, so it is called by reflection with its exact Canvas parameter
        // type.
        ReflectionHelpers.callInstanceMethod(chart, "drawFrame",
                ReflectionHelpers.ClassParameter.from(Canvas.class, canvas));
    }

    /** Whether each of the chart's readings since the time is silent, oldest first. */
    private List<Boolean> chartSilences(long since) {
        View chart = screen.getChildFragmentManager().findFragmentByTag("f1").getView();
        // Reaches through renderer.history.history to the list of readings the chart keeps.
        Object renderer = ReflectionHelpers.getField(chart, "renderer");
        List<?> readings = ReflectionHelpers.getField(ReflectionHelpers.getField(renderer, "history"), "history");
        List<Boolean> silences = new ArrayList<>();
        for (Object reading : readings) {
            // Readings stamped before since are skipped, so each phase of a test is checked on its
            // own; active false counts as silent.
            if ((long) ReflectionHelpers.getField(reading, "timestamp") >= since) {
                silences.add(!(boolean) ReflectionHelpers.getField(reading, "active"));
            }
        }
        return silences;
    }

    private TextView target(int string) {
        // string indexes the children of targetNotes' first child; with GUITAR, index 1 is the A2
        // string, as the tests below expect.
        ViewGroup targets = screen.getView().findViewById(R.id.targetNotes);
        return (TextView) ((ViewGroup) targets.getChildAt(0)).getChildAt(string);
    }

    private AlertDialog openDialog(int label) {
        // The click only posts the dialog; idling lets it show before the latest dialog is taken.
        screen.getView().findViewById(label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm(AlertDialog dialog) {
        // The positive button applies the dialog's value; idling lets the resulting updates reach
        // the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void clearTuning() {
        // The stored targets and the static Note tuning both outlive a single test; without this
        // reset, a 442 Hz reference would carry over into the next test.
        AppServices.getTuningPreferences(app).clearTargetNotes();
        Note.setTuning(new EqualTemperament(440));
    }

    @Test
    public void toneAtTheMicrophoneShowsItsNoteCentsAndFrequency() throws Exception {
        // Columns are: input Hz, note, cents, shown frequency and direction. E2 is about 82.41 Hz,
        // so 81 Hz gives 1200 * log2(81 / 82.41) ≈ -29.8, which is shown as -30 and flat.
        String[][] heard = {{"440", "A4", "+0", "440.0", "inTune"}, {"81", "E2", "-30", "81.0", "flat"}};
        for (String[] tone : heard) {
            // Each row calls listen again, which builds a new activity.
            TunerFragment.TunerViewModel model = listen(Double.parseDouble(tone[0]), 0.5, null);
            NoteWheel wheel = screen.getView().findViewById(R.id.pitchSlider);
            assertEquals(Pitch.parse(tone[1]).getNote(), wheel.getCurrentNote());
            assertEquals(Integer.valueOf(tone[2]), model.centsData.getValue());
            assertEquals(tone[2] + " cents", shown(model, "centsText").toString());
            assertEquals(tone[3] + " Hz", shown(model, "frequencyText").toString());
            assertEquals(TuningDirection.valueOf(tone[4]), shown(model, "tuneState"));
        }
    }

    @Test
    public void guitarInAutoModeTargetsTheNearestString() throws Exception {
        // 108 Hz is nearer A2 (110 Hz) than E2 (82.4 Hz), and 1200 * log2(108 / 110) ≈ -31.8
        // rounds to -32.
        TunerFragment.TunerViewModel model = listen(108, 0.5, GUITAR);
        // The target string is drawn larger: A2, 32 cents flat.
        assertTrue(target(1).getTextSize() > target(0).getTextSize());
        assertEquals(Integer.valueOf(-32), model.centsData.getValue());
    }

    @Test
    public void tappingATargetNotePlaysThatString() throws Exception {
        // Collection starts before the screen exists, so none of the tone's float samples are
        // missed.
        FloatAudioTrackShadow.record();
        // A silent microphone, so the tapped string is the only sound collected.
        listen(0, 0, GUITAR);
        target(1).performClick();
        // The player's release waits 6.5 s: the tone plays whole.
        shadowOf(Looper.getMainLooper()).idle();
        // A2 is 110 Hz; the 0.2 Hz tolerance allows for the zero-crossing estimate.
        assertEquals(110.0, FloatAudioTrackShadow.toneFrequency(), 0.2);
        // Lets the player's pending 6.5 s release run before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
    }

    @Test
    public void quietSignalUnderTheSensitivityShowsNothing() throws Exception {
        // Committed before listen, so the screen reads the sensitivity when it starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_sensitivity", "-20").commit();
        TunerFragment.TunerViewModel model = listen(440, 0.03, null);
        // A tone below the sensitivity leaves cents unset and reports no signal.
        assertNull(model.centsData.getValue());
        assertFalse((Boolean) model.signalDetected.getValue());
    }

    @Test
    public void startStopButtonShowsTheActionOfATap() throws Exception {
        // The tuner stops at the end of the input; a tap starts it, and it stops again at once.
        TunerFragment.TunerViewModel model = listen(0, 0, null);
        // Waits up to 500 rounds of 20 ms (10 s) for the tuner to stop at the end of the
        // one-second silent input.
        for (int i = 0; i < 500 && model.runningState.getValue(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View button = screen.getView().findViewById(R.id.startStopView);
        List<Integer> icons = new ArrayList<>();
        // observeForever fires at once with the current value and then on each change, so icons
        // starts with the stopped state's icon.
        model.runningState.observeForever(r -> icons.add(shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId()));
        // The microphone already stands at sample 44100, so the restarted recording reads 0 bytes
        // and stops again.
        button.performClick();
        // Three icons are expected: the stopped one, the one after the tap, and the one after the
        // second stop.
        for (int i = 0; i < 500 && icons.size() < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int play = R.drawable.ic_play_white_24dp, stop = R.drawable.ic_stop_white_24dp;
        assertEquals(List.of(play, stop, play), icons);
    }

    @Test
    public void pitchChartRecordsSilenceOnlyOnceTheToneStops() throws Exception {
        // The chart, the tuner page's second page, opens in silence (a tone of 0 Hz).
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_tuning_view", 1).commit();
        // Per the preference set above, the chart page is showing while the screen opens in
        // silence.
        TunerFragment.TunerViewModel model = listen(0, 0, null);
        // A frame is drawn each time a reading reaches the chart.
        model.centsData.observeForever(c -> drawChartFrame());
        model.signalDetected.observeForever(s -> drawChartFrame());
        // Readings stamped from this moment on belong to the 442 Hz tone.
        long toneStart = System.currentTimeMillis();
        listenAgain(442);
        List<Boolean> tone = chartSilences(toneStart);
        assertFalse(tone.isEmpty());
        // While the tone sounds, no reading may be silent.
        assertFalse(tone.contains(true));
        long silenceStart = System.currentTimeMillis();
        listenAgain(0);
        // After the tone ends, at least one silent reading must appear.
        assertTrue(chartSilences(silenceStart).contains(true));
    }

    @Test
    public void referencePitchOf442HzMovesTheCentsOfA440HzTone() throws Exception {
        // At the default A4 = 440 Hz, a 440 Hz tone is 0 cents.
        assertEquals(Integer.valueOf(0), listen(440, 0.5, null).centsData.getValue());
        AlertDialog dialog = openDialog(R.id.tuning_settings);
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("442");
        confirm(dialog);
        // With A4 = 442 Hz, 1200 * log2(440 / 442) ≈ -7.85, which shows as -8.
        assertEquals(Integer.valueOf(-8), listenAgain(440).centsData.getValue());
    }

    @Test
    public void alwaysShowSwitchShowsTheReferencePitchOf440Hz() throws Exception {
        listen(0, 0, null);
        TextView label = screen.getView().findViewById(R.id.tuning_settings);
        // With the switch off and the 440 Hz default, the label is hidden.
        assertEquals(View.GONE, label.getVisibility());
        AlertDialog dialog = openDialog(R.id.tuning_settings);
        ((SwitchCompat) dialog.findViewById(R.id.always_show_tuning_pitch_switch)).setChecked(true);
        // The switch's change reaches the label through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("A4 = 440 Hz", label.getText().toString());
    }

    @Test
    public void bFlatTranspositionShowsConcertCAsD() throws Exception {
        listen(0, 0, null);
        AlertDialog dialog = openDialog(R.id.transposed);
        // B flat is the sector 30 degrees clockwise from A at the top of the ring.
        View picker = dialog.findViewById(R.id.note_name_picker);
        // The tap point lies 0.35 of the picker's shorter side from its center. x adds r·sin 30°;
        // y subtracts r·cos 30° because screen y grows downward.
        double radius = Math.min(picker.getWidth(), picker.getHeight()) * 0.35;
        float x = (float) (picker.getWidth() / 2 + radius * Math.sin(Math.toRadians(30)));
        float y = (float) (picker.getHeight() / 2 - radius * Math.cos(Math.toRadians(30)));
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Octave 3 is picked along with B flat before the dialog is confirmed.
        dialog.findViewById(R.id.octave_3).performClick();
        confirm(dialog);
        // Concert middle C is played, and under the B flat setting the wheel is expected to read
        // D4, a whole tone up.
        listenAgain(Note.frequency(Pitch.MIDDLE_C.getNote()));
        NoteWheel wheel = screen.getView().findViewById(R.id.pitchSlider);
        assertEquals(Pitch.parse("D4").getNote(), wheel.getCurrentNote());
    }
}
