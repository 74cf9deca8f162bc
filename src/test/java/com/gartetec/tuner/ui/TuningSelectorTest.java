/*
 * Robolectric tests for the tuning list fragment, the create-and-edit activity and the stand-alone
 * selector. Host plays the main window: it holds TuningListFragment in its content and forwards
 * each choice to a view model's setTuning. Results come back from background threads, so every
 * check waits through until, which idles the main looper between short sleeps. list forces a very
 * tall layout so that row and menu can find every row among the list's children. The tests check
 * the stored targets, the list order, a create, edit, copy and delete round trip, the editor's
 * played PCM and the selector's result intent.
 */
package com.gartetec.tuner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.services.AppServices;
import app.services.TuningPreferences;
import com.gartetec.tuner.R;
import music.audio.Pitch;
import storage.TuningRepository;
import tuner2.Tuning;

@RunWith(RobolectricTestRunner.class)
public class TuningSelectorTest {
	/**
	 * Ids of the tunings whose rows the tests find under the titles "440" and "464".
	 */
	private static final UUID T440 = UUID.fromString("5c64de45-3a28-4c4c-8a46-b2a783a574a9");
	private static final UUID T464 = UUID.fromString("1a9588ee-d739-4133-a852-d0e03e79a9ba");
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Read after each action to see what the selection stored.
	 */
	private final TuningPreferences prefs = AppServices.getTuningPreferences(app);

	/** The main window's part: a choice becomes the tuner's current tuning. */
	public static class Host extends AppCompatActivity implements TuningListFragment.TuningListHost {
		@Override
		protected void onCreate(Bundle state) {
			// The theme is set before super.onCreate, so it applies to the views that are inflated
			// afterwards.
			setTheme(R.style.AppThemeDark);
			super.onCreate(state);
		}

		@Override
		public void onTuningSelected(Tuning tuning, boolean enabled) {
			// The choice is passed on unchanged to the activity-scoped view model.
			new ViewModelProvider(this).get(TunerViewModel.class).setTuning(tuning, enabled);
		}

		@Override
		public void closeTuningSelector() {
		}
	}

	/** Runs the main looper until the work on the background threads has come back. */
	private static void until(BooleanSupplier done) throws InterruptedException {
		// Up to 3000 rounds of 10 ms, about 30 s; the final assert fails the test if the condition
		// never turns true.
		for (int i = 0; !done.getAsBoolean() && i < 3000; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static Host showSelector(Tuning current, boolean enabled) throws InterruptedException {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, TuningListFragment.newInstance(current, enabled)).commitNow();
		// Rows arrive asynchronously, so the helper waits until the adapter holds at least one.
		until(() -> list(host).getAdapter().getItemCount() > 0);
		return host;
	}

	/** The rows, all laid out at once. */
	private static RecyclerView list(Activity activity) {
		RecyclerView list = activity.findViewById(R.id.list);
		// An exact 480 x 40000 px layout is tall enough for the RecyclerView to lay out each row
		// as a child. It is redone on every call, so rows added by an update are present too.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 40000);
		return list;
	}

	private static String title(View row) {
		TextView title = row.findViewById(R.id.note_title);
		// Rows without a note_title are cast to TextView and their own text is used, as for the
		// favorites heading.
		return String.valueOf(title != null ? title.getText() : ((TextView) row).getText());
	}

	private static View row(RecyclerView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Returns the first match, or null when no child carries the title, which the delete
			// check waits for.
			if (title(list.getChildAt(i)).equals(title)) return list.getChildAt(i);
		}
		return null;
	}

	/** Opens the row's ⋮ menu and picks its item at position (Copy, Edit, Delete). */
	private static void menu(Activity host, String title, int position) {
		row(list(host), title).findViewById(R.id.note_menu_button).performClick();
		// The popup opens as its own window, so the last view the window manager holds is the
		// newest menu.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews();
		View popup = windows.get(windows.size() - 1);
		ListView items = find(popup);
		// The position picks the menu item: 0 Copy, 1 Edit, 2 Delete.
		items.performItemClick(null, position, 0);
	}

	private static ListView find(View view) {
		if (view instanceof ListView) return (ListView) view;
		// Depth-first search through child groups; returns null if no ListView is found.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	private static void confirm(String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// null leaves the text field alone, for dialogs that only need confirming.
		if (text != null) ((EditText) dialog.findViewById(R.id.edit_text)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * The editor, opened on intent, named, transposed to root and given a string at each pitch as the
	 * note picker hands them back; saved, it returns its tuning.
	 */
	private static Tuning edit(Intent intent, String name, String root, String... strings) throws InterruptedException {
		CreateEditTuningActivity editor = Robolectric.buildActivity(CreateEditTuningActivity.class, intent).setup().get();
		((EditText) editor.findViewById(R.id.name)).setText(name);
		// The second argument tells the editor where the pitch goes: -1 for the transposition and
		// -2 for an added string, as used here.
		if (root != null) editor.onTranspositionSelected(Pitch.parse(root), -1);
		for (String string : strings) editor.onTranspositionSelected(Pitch.parse(string), -2);
		shadowOf(editor).clickMenuItem(R.id.ab_save);
		// Saving finishes asynchronously, so the helper waits for the activity to finish before
		// reading the result.
		until(editor::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		return CreateEditTuningActivity.getTuningExtra(shadowOf(editor).getResultIntent());
	}

	@Test
	public void choosingTuningMakesItsStringsTheTargetsAndPutsItFirstInRecent() throws InterruptedException {
		Host host = showSelector(null, true);
		row(list(host), "464").performClick();
		// Waits until the stored target carries 464's id, because the preferences update
		// asynchronously.
		until(() -> prefs.getTargetNotes() != null && prefs.getTargetNotes().getId().equals(T464));
		assertTrue(prefs.isTargetNotesEnabled());
		// The chosen tuning has six strings.
		assertEquals(6, prefs.getTargetNotes().getNotes().length);
		// After the choice, the favorites heading comes first and 464 is listed right under it.
		until(() -> title(list(host).getChildAt(0)).equals(app.getString(R.string.title_favorites))
				&& title(list(host).getChildAt(1)).equals("464"));
	}

	@Test
	public void disablingTheSwitchTurnsTheTargetsOff() throws InterruptedException {
		// A one-element array, so that the callback lambda can fill it.
		Tuning[] t440 = {null};
		AppServices.getTuningRepository(app).fetchTuning(T440, t -> t440[0] = t);
		until(() -> t440[0] != null);
		prefs.setTargetNotes(t440[0], true);
		Host host = showSelector(t440[0], true);
		host.findViewById(R.id.tuning_enabled).performClick();
		until(() -> !prefs.isTargetNotesEnabled());
		// Turning the switch off clears only the enabled flag; the stored tuning stays T440.
		assertEquals(T440, prefs.getTargetNotes().getId());
	}

	@Test
	public void tuningIsCreatedListedEditedCopiedAndDeletedAfterConfirming() throws InterruptedException {
		// A new tuning is made in the editor with root D4 and three strings.
		Tuning created = edit(new Intent(app, CreateEditTuningActivity.class), "Mine", "D4", "E2", "A2", "D3");
		assertEquals(3, created.getNotes().length);
		assertEquals(Pitch.parse("D4"), created.getTransposition());

		Host host = showSelector(null, true);
		host.findViewById(R.id.add_button).performClick();
		ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
		// The add button starts the editor without a "tuning" extra, which is the create path.
		assertFalse(request.intent.hasExtra("tuning"));
		// List titles join the name and the key: "Mine" in D4 shows as "Mine - in D".
		until(() -> row(list(host), "Mine - in D") != null);

		menu(host, "Mine - in D", 1);
		Intent editIntent = shadowOf(host).getNextStartedActivityForResult().intent;
		// Editing keeps the id and adds G3, for 4 strings in all.
		Tuning edited = edit(editIntent, "Yours", null, "G3");
		assertEquals(created.getId(), edited.getId());
		assertEquals(4, edited.getNotes().length);
		// Robolectric does not run the started editor, so the test delivers its result to the host
		// by hand.
		shadowOf(host).receiveResult(editIntent, Activity.RESULT_OK, CreateEditTuningActivity.createIntent(app, edited));
		// Waits for the list to show the new name and for the edited tuning to become the stored
		// target.
		until(() -> row(list(host), "Yours - in D") != null && prefs.getTargetNotes().getId().equals(created.getId()));

		menu(host, "Yours - in D", 0);
		// Copy asks for a name, here "Copy".
		confirm("Copy");
		until(() -> row(list(host), "Copy - in D") != null);

		menu(host, "Copy - in D", 2);
		// Delete waits for confirmation, so the row is still listed at this point.
		assertTrue(row(list(host), "Copy - in D") != null);
		confirm(null);
		until(() -> row(list(host), "Copy - in D") == null);
		// Storage is checked as well as the list, to show the copy is gone from the repository
		// too.
		List<TuningRepository.StoredTuning>[] stored = new List[1];
		AppServices.getTuningRepository(app).listTunings(l -> stored[0] = l);
		until(() -> stored[0] != null);
		assertFalse(stored[0].stream().anyMatch(e -> e.getTuning().getName().equals("Copy")));
	}

	/** Frequency of a 16-bit PCM stretch from its first to its last upward zero crossing. */
	private static double frequency(byte[] pcm, int from, int frames) {
		// A first value of -1 marks that no crossing has been found yet.
		double first = -1, last = 0;
		int crossings = 0;
		for (int i = from + 1; i < from + frames; i++) {
			// Little-endian 16-bit samples: the low byte is masked to stop sign extension, and the
			// shifted high byte keeps the sign.
			float a = (short) ((pcm[2 * i - 2] & 0xff) | (pcm[2 * i - 1] << 8));
			float b = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
			if (a <= 0 && b > 0) {
				// Linear interpolation between samples i - 1 and i. For example, a = -100 and b =
				// 300 gives 0.25, so the crossing lies at i - 0.75.
				last = i - 1 + a / (a - b);
				if (first < 0) first = last;
				crossings++;
			}
		}
		// crossings - 1 whole periods span last - first samples. For example, 111 crossings over
		// 44000 samples give 110 * 44100 / 44000 ≈ 110.25 Hz.
		return (crossings - 1) * 44100 / (last - first);
	}

	@Test
	public void playingWritesEachStringsFrequencyInTurn() throws InterruptedException {
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		// The listener runs on the audio thread, so writes and reads of written lock on it.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			synchronized (written) {
				written.write(data, 0, data.length);
			}
		});
		Pitch[] strings = {Pitch.parse("E2"), Pitch.parse("A2"), Pitch.parse("D3")};
		Tuning tuning = new Tuning(UUID.randomUUID(), "Play", strings, Pitch.parse("D4"), true);
		CreateEditTuningActivity editor = Robolectric.buildActivity(CreateEditTuningActivity.class,
				CreateEditTuningActivity.createIntent(app, tuning)).setup().get();
		View play = editor.findViewById(R.id.button_play_stop);
		play.performClick();
		until(() -> {
			synchronized (written) {
				// 3 * 88200 bytes is three seconds of 16-bit samples at 44100 Hz, one second per
				// string as the check below reads them.
				return written.size() >= 3 * 88200;
			}
		});
		play.performClick();
		byte[] pcm;
		synchronized (written) {
			pcm = written.toByteArray();
		}
		// String i is measured from second i, starting at frame i * 44100.
		for (int i = 0; i < 3; i++) {
			// Transposed to D, each string sounds a whole tone up.
			double expected = 440 * Math.pow(2, (strings[i].getNote().getMidiNumber() + 2 - 69) / 12.0);
			// For E2 (MIDI 40), 440 * 2^((42 - 69) / 12) ≈ 92.5 Hz; the tolerance is 2 % of the
			// expected value.
			assertEquals(expected, frequency(pcm, i * 44100, 44100), expected * 0.02);
		}
	}

	@Test
	public void standAloneSelectorReturnsTheChosenTuning() throws InterruptedException {
		TuningSelectorActivity selector = Robolectric.buildActivity(TuningSelectorActivity.class,
				new Intent(app, TuningSelectorActivity.class).putExtra("enabled", true)).setup().get();
		until(() -> list(selector).getAdapter().getItemCount() > 0);
		row(list(selector), "440").performClick();
		// The back press finishes the selector along with its result.
		selector.onBackPressed();
		assertTrue(selector.isFinishing());
		Intent result = shadowOf(selector).getResultIntent();
		// The "selected" extra holds the tuning in the text form that Tuning.parse reads.
		assertEquals(T440, Tuning.parse(result.getStringExtra("selected")).getId());
		assertTrue(result.getBooleanExtra("enabled", false));
	}
}
