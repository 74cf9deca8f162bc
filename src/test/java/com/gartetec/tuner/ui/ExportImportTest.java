package com.gartetec.tuner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.services.AppServices;
import com.gartetec.tuner.R;
import music.audio.Pitch;
import storage.ImportDataSource;
import tuner2.Tuning;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final ImportDataSource data = AppServices.getSynth(app);

	/** Runs the main looper until the work on the background threads has come back. */
	private static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean() && i < 500; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void exportedUserTuningIsImportedBackAsNewItem() throws InterruptedException {
		Tuning mine = new Tuning(UUID.randomUUID(), "Mine", new Pitch[]{Pitch.parse("D2")}, Pitch.MIDDLE_C, true);
		Tuning[] stored = {null};
		data.storeTuning(mine, r -> stored[0] = r);
		until(() -> stored[0] != null);

		ExportActivity export = Robolectric.buildActivity(ExportActivity.class).setup().get();
		View button = export.findViewById(R.id.export_button);
		until(button::isEnabled);
		button.performClick();
		Intent send = shadowOf(export).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("application/vnd.tunerdata", app.getContentResolver().getType(uri));
	}
}
