/*
 * Round-trips a user tuning through export and import, and checks the import screen's error for a
 * file that is not tuner data. The repository works on background threads and reports through
 * callbacks, so each step stores its result in a one-element array. until() then pumps the main
 * looper until that result appears. startImport() marks the purchase as unlocked and launches the
 * import activity with a VIEW intent, as opening a file would.
 */
package com.gartetec.tuner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.services.AppServices;
import billing.PurchaseItem;
import com.gartetec.tuner.R;
import music.audio.Pitch;
import storage.TuningRepository;
import tuner2.Tuning;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final TuningRepository data = AppServices.getTuningRepository(app);

	/** Runs the main looper until the work on the background threads has come back. */
	private static void until(BooleanSupplier done) throws InterruptedException {
		// Polls up to 3000 times at 10 ms, 30 s in all, idling the main looper each time so
		// results posted back from background threads are delivered.
		for (int i = 0; !done.getAsBoolean() && i < 3000; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test if the condition never became true.
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void exportedUserTuningIsImportedBackAsNewItem() throws InterruptedException {
		Tuning mine = new Tuning(UUID.randomUUID(), "Mine", new Pitch[]{Pitch.parse("D2")}, Pitch.MIDDLE_C, true);
		// A one-element array lets the callback lambdas write their result.
		Tuning[] stored = {null};
		data.storeTuning(mine, r -> stored[0] = r);
		until(() -> stored[0] != null);

		ExportActivity export = Robolectric.buildActivity(ExportActivity.class).setup().get();
		View button = export.findViewById(R.id.export_button);
		// The button is clicked only once it has been enabled.
		until(button::isEnabled);
		button.performClick();
		// The export starts a chooser whose EXTRA_INTENT is the send intent, and the exported
		// file's Uri is in that intent's EXTRA_STREAM.
		Intent send = shadowOf(export).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("application/vnd.tunerdata", app.getContentResolver().getType(uri));

		// The tuning is deleted first so the import treats it as new, and the row then reads "New:
		// Mine".
		data.deleteTuning(mine, r -> stored[0] = null);
		until(() -> stored[0] == null);
		ImportActivity imported = startImport(uri);
		RecyclerView list = imported.findViewById(R.id.import_content_list);
		until(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getItemCount());
		// The list is never laid out here, so the first row is created and bound by hand.
		RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
		list.getAdapter().bindViewHolder(row, 0);
		assertEquals("New: Mine", ((TextView) row.itemView.findViewById(android.R.id.text1)).getText().toString());
		imported.findViewById(R.id.import_choose_btn).performClick();
		until(() -> imported.findViewById(R.id.import_done).getVisibility() == View.VISIBLE);
		data.fetchTuning(mine.getId(), r -> stored[0] = r);
		until(() -> stored[0] != null);
		// The re-imported tuning is fetched by the original id and must equal the one exported.
		assertEquals(mine, stored[0]);
	}

	@Test
	public void fileThatIsNoTunerDataShowsTheFormatError() throws Exception {
		File file = new File(app.getCacheDir(), "bad.tunerdata");
		// Valid JSON with a version field but no tuner data, which must be reported as a format
		// error.
		Files.write(file.toPath(), "{\"version\": 2}".getBytes(StandardCharsets.UTF_8));
		TextView message = startImport(Uri.fromFile(file)).findViewById(R.id.import_text);
		until(() -> message.getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.import_error_format), message.getText().toString());
	}

	/** Opens a file with the import screen, as a VIEW intent does, for a pro user. */
	private ImportActivity startImport(Uri uri) {
		((PurchaseItem) AppServices.getPlayer()).setUnlockedForTest(true);
		// The type matches the one the content resolver reported for the exported Uri.
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.tunerdata");
		return Robolectric.buildActivity(ImportActivity.class, view).setup().get();
	}
}
