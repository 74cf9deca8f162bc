package tuner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.services.AppServices;
import app.services.TuningPreferences;
import com.gartetec.tuner.R;
import com.gartetec.tuner.settings.TemperamentListTest;
import music.audio.EqualTemperament;
import music.audio.Note;
import music.audio.Pitch;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import ui.TuningSettingsPanel;

/** The reference pitch and transposition labels of the tuner screen, and what the tuner shows after. */
@RunWith(RobolectricTestRunner.class)
public class TuningSettingsPanelTest {
	private final TunerControllerTest.Detector detector = new TunerControllerTest.Detector();
	private final TunerControllerTest.View view = new TunerControllerTest.View();
	private AppCompatActivity activity;

	@Before
	public void openTunerScreen() throws ReflectiveOperationException {
		TemperamentListTest.freshServices();
		ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
		host.get().setTheme(R.style.AppThemeDark);
		activity = host.setup().get();
		View screen = LayoutInflater.from(activity).inflate(R.layout.fragment_tuner, null);
		activity.setContentView(screen);
		TuningPreferences preferences = AppServices.getTuningPreferences(activity);
		new TuningSettingsPanel(null, activity.getSupportFragmentManager(), screen, preferences);
		TunerController controller = new TunerController(detector, view, null, null);
		// As the tuner screen does: the transposition setting is the controller's target note.
		preferences.getTranspositionPitch().observe(activity, controller::setTargetNote);
	}

	@After
	public void restoreEqualTemperament() {
		Note.setTuning(new EqualTemperament(440));
	}

	private AlertDialog openDialog(int label) {
		activity.findViewById(label).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void referencePitchOf442HzMovesTheCentsOfA440HzTone() {
		detector.listener.onPitch(440);
		assertEquals(0, view.cents);
		AlertDialog dialog = openDialog(R.id.tuning_settings);
		((EditText) dialog.findViewById(R.id.edit_text)).setText("442");
		confirm(dialog);
		detector.listener.onPitch(440);
		assertEquals(Pitch.parse("A4").getNote(), view.note);
		assertEquals(-8, view.cents);
	}

	@Test
	public void bFlatTranspositionShowsConcertCAsD() {
		AlertDialog dialog = openDialog(R.id.transposed);
		// B flat is the sector 30 degrees clockwise from A at the top of the ring.
		View picker = dialog.findViewById(R.id.note_name_picker);
		double radius = Math.min(picker.getWidth(), picker.getHeight()) * 0.35;
		float x = (float) (picker.getWidth() / 2 + radius * Math.sin(Math.toRadians(30)));
		float y = (float) (picker.getHeight() / 2 - radius * Math.cos(Math.toRadians(30)));
		long now = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		dialog.findViewById(R.id.octave_3).performClick();
		confirm(dialog);
		detector.listener.onPitch(Note.frequency(Pitch.MIDDLE_C.getNote()));
		assertEquals(Pitch.parse("D4").getNote(), view.note);
	}
}
