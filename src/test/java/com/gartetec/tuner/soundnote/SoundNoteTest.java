/*
 * Drives sound note mode end to end under Robolectric and checks the audio that actually reaches
 * the AudioTrack. open() stores an instrument and note in the default preferences, creates the
 * service, registers its binder so the hosted SoundNoteFragment binds to it, and returns the
 * player behind that binder. Meanwhile the audio listener copies written non-zero float samples
 * into the shared tone buffer. record() clears that buffer and waits for it to refill; power() and
 * holds() test a capture for a frequency with a Goertzel filter, and peak() measures its loudness.
 * freshSettings() runs before each test and close() after it, so the listener and service are torn
 * down between tests.
 */
package com.gartetec.tuner.soundnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.preference.PreferenceManager;

import com.gartetec.tuner.R;

import app.playback.MediaPlaybackService;
import app.playback.PlaybackViewModel;
import app.services.AppServices;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import music.audio.Pitch;

import scheduling.AudioScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import tuner.FloatAudioTrackShadow;
import tuner.NoteMode;
import tuner.audio.ToneGenerator;

/**
 * Every test here runs with FloatAudioTrackShadow installed as a shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FloatAudioTrackShadow.class)
public class SoundNoteTest {
    /**
     * Sample rate in Hz, used for the Goertzel coefficient and the buffer length; tone holds RATE
     * * 3 / 2 = 66150 samples, 1.5 s at this rate.
     */
    private static final int RATE = 44100;
    private final Application app = RuntimeEnvironment.getApplication();
    /** The first non-zero samples written to the AudioTrack since the last clear. */
    private final float[] tone = new float[RATE * 3 / 2];
    /**
     * Count of samples stored in tone; volatile because the audio listener advances it on another
     * thread while record() polls it without the lock.
     */
    private volatile int written;
    /**
     * Decodes each written byte array as little-endian 32-bit floats and appends the non-zero ones
     * until tone is full. Skipping zeros keeps silence before a tone starts out of the capture,
     * and samples arriving once written reaches tone.length are dropped.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener audio = (track, data, format) -> {
        FloatBuffer floats = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
        // Holds the same lock as record(), so a reset of written or the clone of tone never
        // interleaves with an append.
        synchronized (tone) {
            while (floats.hasRemaining() && written < tone.length) {
                float sample = floats.get();
                if (sample != 0) tone[written++] = sample;
            }
        }
    };
    /**
     * Kept so close() can destroy the service; stays null in tests that never create one.
     */
    private ServiceController<SoundNoteService> service;
    private AppCompatActivity screen;

    /** A plain activity with a toolbar for the screen's items, hosting the sound-note screen. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle state) {
            // The theme is set before super.onCreate so the AppCompat toolbar and the fragment
            // views created below are inflated with it.
            setTheme(R.style.AppThemeLight);
            super.onCreate(state);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            Toolbar toolbar = new Toolbar(this);
            root.addView(toolbar);
            FrameLayout content = new FrameLayout(this);
            content.setId(R.id.main_content);
            root.addView(content);
            setContentView(root);
            // Registering the toolbar as the action bar gives the fragment's menu items a place to
            // appear, which volumeScalesTheSamples relies on when it clicks the volume item.
            setSupportActionBar(toolbar);
            // commitNow adds the fragment synchronously, so it exists by the time setup() returns
            // in open().
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_content, new SoundNoteFragment()).commitNow();
        }
    }

    /** Opens sound note mode on the saved instrument and note, which starts the tone. */
    private SoundNoteController open(int instrument, String note) {
        // The preferences keep the note's name with accidentals and its octave under separate
        // keys; commit() writes them synchronously so the service and screen built next read them.
        Pitch pitch = Pitch.parse(note);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("currentinstrument", instrument)
                .putString("currentnote", pitch.getNameWithAccidentals())
                .putInt("currentoctave", pitch.getOctave()).commit();
        // Added before the service exists so no written samples are missed; close() removes it
        // again because the registration is static.
        ShadowAudioTrack.addAudioDataListener(audio);
        service = Robolectric.buildService(SoundNoteService.class).create();
        IBinder binder = service.get().onBind(new Intent(app, SoundNoteService.class));
        // Any bind to SoundNoteService from the screen is answered with this instance's binder, so
        // the fragment drives the same service the test later destroys.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SoundNoteService.class), binder);
        // setup() takes the Host through create, start and resume, which adds the fragment; idle()
        // then delivers the service connection and other work posted to the main looper.
        screen = Robolectric.buildActivity(Host.class).setup().get();
        idle();
        // The binder handed out is a MediaPlaybackService.LocalBinder, and its player is the
        // SoundNoteController the assertions drive.
        return (SoundNoteController) ((MediaPlaybackService.LocalBinder) binder).getPlayer();
    }

    /** A settings store on this test's application; the singleton of an earlier test hears none. */
    @Before
    public void freshSettings() throws Exception {
        Field settings = AppServices.class.getDeclaredField("tuningPreferences");
        settings.setAccessible(true);
        // The field is static, hence the null receiver.
        settings.set(null, null);
    }

    @After
    public void close() {
        // The listener registry is static, so a listener left behind would keep receiving audio
        // during later tests.
        ShadowAudioTrack.removeAudioDataListener(audio);
        // service is null in tests that never created one.
        if (service != null) service.destroy();
        // Lets work posted by the destroy run before the next test starts.
        idle();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, where posted callbacks such as service
        // connections are delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next 1.5 s of tone. */
    private float[] record() throws InterruptedException {
        synchronized (tone) {
            // Resetting the count makes the listener overwrite the buffer from its start with the
            // next non-zero samples.
            written = 0;
        }
        // Polls up to 200 times at 25 ms, 5 s in all; the assertion below fails the test if the
        // tone did not fill the buffer in time.
        for (int tries = 0; tries < 200 && written < tone.length; tries++) Thread.sleep(25);
        synchronized (tone) {
            assertEquals(tone.length, written);
            // Returns a copy so the listener can go on writing into tone while the caller analyses
            // the capture.
            return tone.clone();
        }
    }

    /** The power of one frequency in the samples (Goertzel). */
    private static double power(float[] samples, double hz) {
        // For 440 Hz the coefficient is 2 cos(2π · 440 / 44100) ≈ 1.99607; s1 and s2 carry the
        // last two filter outputs.
        double coefficient = 2 * Math.cos(2 * Math.PI * hz / RATE), s1 = 0, s2 = 0;
        for (float sample : samples) {
            double s = sample + coefficient * s1 - s2;
            s2 = s1;
            s1 = s;
        }
        // Squared magnitude of the frequency bin after the last sample; it grows with both
        // amplitude and capture length, so it is compared only with other powers of the same
        // capture.
        return s1 * s1 + s2 * s2 - coefficient * s1 * s2;
    }

    /** True when the samples hold hz far above the semitones around it. */
    private static boolean holds(float[] samples, double hz) {
        // One equal-tempered semitone ratio, 2^(1/12) ≈ 1.05946; for 440 Hz the neighbours tested
        // are about 466.16 and 415.30 Hz.
        double semitone = Math.pow(2, 1 / 12.0);
        // The note counts as held only when its power exceeds 20 times that of the stronger
        // neighbour.
        return power(samples, hz) > 20 * Math.max(power(samples, hz * semitone), power(samples, hz / semitone));
    }

    private static double peak(float[] samples) {
        double peak = 0;
        // Largest absolute sample value; the volume and ducking tests compare peaks as ratios.
        for (float sample : samples) peak = Math.max(peak, Math.abs(sample));
        return peak;
    }

    @Test
    public void playWritesTheChosenNoteForSineAndSoundFont() throws Exception {
        // Opening the mode starts the tone at once, as both the player and the play button's
        // selected state show.
        SoundNoteController player = open(1, "C5");
        View play = screen.findViewById(R.id.play_btn);
        assertTrue(player.isPlaying() && play.isSelected());
        play.performClick();
        assertFalse(player.isPlaying() || play.isSelected());
        play.performClick();
        // 523.25 Hz is C5.
        assertTrue(holds(record(), 523.25));
        // The instrument popup's square wave, from the sound font.
        player.getController().setInstrument(2);
        // This capture is discarded so that the checked one starts after the instrument change has
        // reached the track.
        record();
        assertTrue(holds(record(), 523.25));
    }

    @Test
    public void aToneWithNoModeEndsSoTheNextStartPlays() throws Exception {
        // This test builds its own generator instead of calling open(), so it registers the audio
        // listener itself; close() still removes it.
        ShadowAudioTrack.addAudioDataListener(audio);
        ToneGenerator generator = new ToneGenerator(AppServices.getSoundFont(app), RATE, new AudioScheduler(RATE)) {
        };
        List<Boolean> heard = new CopyOnWriteArrayList<>();
        // Records each playing-state change the generator reports.
        generator.setPlayingListener(heard::add);
        generator.setInstrument(2);
        generator.setNote(Pitch.parse("A4").getNote());
        generator.start();
        // Waits up to 5 s for the tone to end by itself, idling the looper so that callbacks
        // posted there arrive.
        for (int tries = 0; tries < 200 && generator.isPlaying(); tries++) {
            Thread.sleep(25);
            idle();
        }
        // Exactly one start and then one stop must have been reported.
        assertEquals(Arrays.asList(true, false), heard);
        // Once a mode is set, a second start must produce sound again.
        generator.setMode(NoteMode.singleNote);
        generator.start();
        try {
            assertTrue(holds(record(), 440));
        } finally {
            // Stops the generator even when the assertion fails, so its tone does not run on into
            // other tests.
            generator.stop();
        }
    }

    @Test
    public void leavingTheScreenBeforeTheServiceConnectsUnbindsIt() {
        // Creates the service and answers binds with its binder, as open() does, but without a
        // screen.
        service = Robolectric.buildService(SoundNoteService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SoundNoteService.class),
                service.get().onBind(new Intent(app, SoundNoteService.class)));
        // Owns the view model as a screen would; clearing the store is how a screen's view models
        // are discarded when it goes away.
        ViewModelStore screenModels = new ViewModelStore();
        new ViewModelProvider(screenModels, new ViewModelProvider.NewInstanceFactory()).get(PlaybackViewModel.class)
                .connect(app, null, SoundNoteService.class, SoundNoteService::sendEndPlaybackBroadcast);
        // Clearing happens before idle(), so the view model goes away before onServiceConnected
        // could be delivered.
        screenModels.clear();
        idle();
        // No service connection may stay bound once the view model is gone.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void majorChordHoldsItsThreePitches() throws Exception {
        // The chord type goes into the fresh preferences before open(), so the tone starts as a
        // chord.
        AppServices.getTuningPreferences(app).setChordType(NoteMode.major);
        idle();
        open(2, "A4");
        // The first capture is discarded; only the later one is checked.
        record();
        float[] chord = record();
        // A4, C#5 and E5 at 440, 554.37 and 659.26 Hz: the root, major third and fifth.
        assertTrue(holds(chord, 440) && holds(chord, 554.37) && holds(chord, 659.26));
        // C5 at 523.25 Hz is the minor third, and its power must be under a hundredth of the major
        // third's.
        assertTrue(power(chord, 523.25) < power(chord, 554.37) / 100);
    }

    @Test
    public void volumeScalesTheSamples() throws Exception {
        open(1, "A4");
        double full = peak(record());
        // Opens the volume popup from the toolbar item that the Host's action bar shows.
        screen.findViewById(R.id.menu_sound_volume).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ((SeekBar) popup.getContentView().findViewById(R.id.volume_seekbar)).setProgress(50);
        record();
        // The test expects progress 50 to bring the peak down to a quarter of the full-volume
        // peak, within 0.01.
        assertEquals(0.25, peak(record()) / full, 0.01);
    }

    @Test
    public void transientFocusLossDucksTheToneUntilFocusReturns() throws Exception {
        open(1, "A4");
        double full = peak(record());
        // The listener is taken from the focus request made when the tone started.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        record();
        // While ducked, the peak must be 4% of full, within 0.005; the capture before it is
        // discarded.
        assertEquals(0.04, peak(record()) / full, 0.005);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        record();
        // Once focus returns, the full peak is expected again.
        assertEquals(1, peak(record()) / full, 0.01);
    }

    @Test
    public void notificationPlayStopStopsAndRestartsTheTone() throws Exception {
        SoundNoteController player = open(1, "A4");
        // The first action of the foreground notification is the play/stop toggle.
        Notification.Action action = shadowOf(service.get()).getLastForegroundNotification().actions[0];
        assertEquals(app.getString(R.string.play_stop), action.title.toString());
        assertEquals(R.drawable.ic_stop_white_24dp, action.getIcon().getResId());
        // Sending the PendingIntent is what a tap on the action does.
        action.actionIntent.send();
        idle();
        assertFalse(player.isPlaying());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // After stopping, a new notification is posted under id 1010, and its first action shows
        // the play icon.
        Notification stopped = shadowOf(notifications).getNotification(1010);
        assertEquals(R.drawable.ic_play_white_24dp, stopped.actions[0].getIcon().getResId());
        stopped.actions[0].actionIntent.send();
        idle();
        assertTrue(player.isPlaying());
        assertTrue(holds(record(), 440));
    }

    @Test
    public void endPlaybackBroadcastEndsPlayback() {
        SoundNoteController player = open(1, "A4");
        // The static helper sends the broadcast, and idle() lets it be handled.
        SoundNoteService.sendEndPlaybackBroadcast(app);
        idle();
        assertFalse(player.isPlaying());
        // Ending playback also asks for the foreground notification to be removed.
        assertTrue(shadowOf(service.get()).getNotificationShouldRemoved());
    }
}
