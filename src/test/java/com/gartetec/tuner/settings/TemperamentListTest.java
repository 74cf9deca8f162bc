/*
 * UI tests of the temperament list dialog, hosted in a plain AppCompatActivity with the dark
 * theme. A locked user gets the go-pro page instead; an unlocked user picks, creates, edits,
 * copies and deletes temperaments, and the editor refuses an offset beyond 1200 cents. Before each
 * test the AppServices repository and preferences are cleared by reflection. The tests then tap
 * views directly, lay out RecyclerViews by hand and pump the main looper, since repository work
 * ends in callbacks posted there. The current temperament in TuningPreferences is the observable
 * result of each step.
 */
package com.gartetec.tuner.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import app.services.AppServices;
import billing.PurchaseItem;
import com.gartetec.tuner.R;
import com.gartetec.tuner.ui.CreateEditTemperamentActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import tuner2.Temperament;
import ui.GoProFragment;

@RunWith(RobolectricTestRunner.class)
public class TemperamentListTest {

	/**
	 * The player from AppServices, cast so the tests can set the unlock state and read the
	 * messages it posts.
	 */
	private PurchaseItem store;
	/**
	 * Kept so that edit can pause and resume the host around the editor activity.
	 */
	private ActivityController<AppCompatActivity> host;

	/** The services of an earlier test's application would still read and write its settings. */
	public static void freshServices() throws ReflectiveOperationException {
		// Both static fields are set to null; setAccessible lets the test write them whatever
		// their declared access.
		for (String name : new String[] {"tuningRepository", "tuningPreferences"}) {
			Field field = AppServices.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	@Before
	public void setUp() throws ReflectiveOperationException {
		freshServices();
		store = (PurchaseItem) AppServices.getPlayer();
	}

	/**
	 * Polls up to 3000 × 10 ms, idling the main looper each time, and fails if the condition never
	 * holds.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; !condition.getAsBoolean() && i < 3000; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private AppCompatActivity openList() {
		host = Robolectric.buildActivity(AppCompatActivity.class);
		// The theme must be set before setup creates the activity's views.
		host.get().setTheme(R.style.AppThemeDark);
		AppCompatActivity activity = host.setup().get();
		// Shown under the tag "temperament", which the tests look up to learn whether the list or
		// the go-pro page is still open.
		TemperamentListFragment.newInstance(null, Temperament.equalTempered)
				.show(activity.getSupportFragmentManager(), "temperament");
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The list's row of that name, or null. */
	private static View findRow(AppCompatActivity activity, String name) {
		RecyclerView list = activity.findViewById(R.id.list);
		// A fixed 480 × 4000 px measure and layout makes the RecyclerView bind its rows as
		// children, so they can be searched by text.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Rows are matched by the exact text of their text1 view.
			if (name.equals(((TextView) row.findViewById(android.R.id.text1)).getText().toString())) return row;
		}
		return null;
	}

	private static View row(AppCompatActivity activity, String name) throws InterruptedException {
		waitFor(() -> findRow(activity, name) != null);
		return findRow(activity, name);
	}

	/** Taps the row's menu button, then the item at the given place in the menu that opens. */
	private static void chooseFromMenu(AppCompatActivity activity, View row, int index) {
		row.findViewById(R.id.more_button).performClick();
		// The row's popup menu opens as a window of its own, taken here as the last view added to
		// the window manager.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
		ListView menu = find(windows.get(windows.size() - 1), ListView.class);
		// As the tests use it, index 0 copies, 1 edits and 2 deletes.
		menu.performItemClick(null, index, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return (T) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Runs the editor that the list started, with one cent value typed into a row, and saves. */
	private Activity edit(AppCompatActivity list, String name, int note, String cents) throws InterruptedException {
		// The list starts the editor for a result. Robolectric only records that intent, so the
		// editor is built here from it and its result is handed back by hand.
		Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
		// The host is paused while the editor runs, as it would be when covered by another
		// activity, and resumed once the result is in.
		host.pause();
		CreateEditTemperamentActivity editor = Robolectric.buildActivity(CreateEditTemperamentActivity.class, started).setup().get();
		if (name != null) ((EditText) editor.findViewById(R.id.name)).setText(name);
		RecyclerView notes = editor.findViewById(R.id.list);
		notes.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		notes.layout(0, 0, 480, 4000);
		((EditText) notes.getChildAt(note).findViewById(R.id.cents)).setText(cents);
		editor.onOptionsItemSelected(new RoboMenuItem(R.id.ab_save));
		// Waits up to about 30 seconds for the editor to finish after saving. If saving is
		// refused, it stays open and no result is delivered.
		for (int i = 0; !editor.isFinishing() && i < 3000; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (editor.isFinishing()) {
			// Delivers RESULT_OK with the editor's result intent, as the system would after the
			// editor finished.
			shadowOf(list).receiveResult(started, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		}
		host.resume();
		shadowOf(Looper.getMainLooper()).idle();
		return editor;
	}

	private static Temperament current(Activity activity) {
		return AppServices.getTuningPreferences(activity).getCurrentTemperament();
	}

	@Test
	public void freeUserGetsTheGoProPageWhichClosesWhenUnlocked() {
		AppCompatActivity activity = openList();
		FragmentManager fm = activity.getSupportFragmentManager();
		Fragment page = fm.findFragmentByTag("temperament");
		assertTrue(page instanceof GoProFragment);
		TextView price = activity.findViewById(R.id.price_text);
		// Without a billing connection the price keeps its initializing text; tapping it posts the
		// purchase-unavailable message and the page stays open.
		assertEquals(activity.getString(R.string.price_initializing), price.getText().toString());
		price.performClick();
		assertEquals(activity.getString(R.string.purchase_unavailable), store.getMessages().getValue().getContent());
		assertTrue(fm.findFragmentByTag("temperament").isVisible());
		activity.findViewById(R.id.btn_close_dialog).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(fm.findFragmentByTag("temperament"));

		GoProFragment.newInstance("temperament").show(fm, "temperament");
		shadowOf(Looper.getMainLooper()).idle();
		// Unlocking while the go-pro page is shown closes it.
		store.setUnlockedForTest(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(fm.findFragmentByTag("temperament"));
	}

	@Test
	public void proUserChoosesWerckmeisterIII() throws InterruptedException {
		store.setUnlockedForTest(true);
		AppCompatActivity activity = openList();
		row(activity, "Werckmeister III").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Werckmeister III is the built-in temperament with id UUID(0, 6); choosing it makes it
		// current and closes the list.
		assertEquals(new UUID(0, 6), AppServices.getTuningPreferences(activity).getCurrentTemperament().getId());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("temperament"));
	}

	@Test
	public void temperamentIsCreatedWithOneOffsetEditedCopiedAndDeleted() throws InterruptedException {
		store.setUnlockedForTest(true);
		AppCompatActivity activity = openList();
		activity.findViewById(R.id.add_button).performClick();
		// The comma in "12,5" is read as a decimal point, giving an offset of 12.5 at index 1; the
		// new temperament becomes current.
		edit(activity, "Mine", 1, "12,5");
		Temperament created = current(activity);
		assertEquals("Mine", created.getName());
		assertEquals(12.5, created.centOffsets[1], 0);

		// Editing keeps the temperament's id and replaces its name and offset.
		chooseFromMenu(activity, row(activity, "Mine"), 1);
		edit(activity, "Edited", 1, "-3");
		assertEquals(created.getId(), current(activity).getId());
		assertEquals(-3, current(activity).centOffsets[1], 0);

		// Copying asks for a name in a prompt; the copy becomes current and keeps the offset of
		// -3.
		chooseFromMenu(activity, row(activity, "Edited"), 0);
		Dialog prompt = ShadowDialog.getLatestDialog();
		((EditText) prompt.findViewById(R.id.edit_text)).setText("Mine 2");
		((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Mine 2".equals(current(activity).getName()));
		assertEquals(-3, current(activity).centOffsets[1], 0);

		// Deleting the current temperament after confirming makes equal temperament current again
		// and removes the row.
		chooseFromMenu(activity, row(activity, "Mine 2"), 2);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> Temperament.equalTempered.getId().equals(current(activity).getId()));
		waitFor(() -> findRow(activity, "Mine 2") == null);
	}

	@Test
	public void offsetPast1200CentsBlocksSaving() throws InterruptedException {
		store.setUnlockedForTest(true);
		AppCompatActivity activity = openList();
		activity.findViewById(R.id.add_button).performClick();
		// 1200.5 lies past the 1200-cent limit, so saving is refused: the editor stays open and
		// the cents field shows the range error.
		Activity editor = edit(activity, null, 0, "1200.5");
		assertFalse(editor.isFinishing());
		RecyclerView notes = editor.findViewById(R.id.list);
		assertEquals(editor.getString(R.string.message_cents_out_of_range),
				((EditText) notes.getChildAt(0).findViewById(R.id.cents)).getError().toString());
	}
}
