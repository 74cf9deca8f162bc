/*
 * Checks application start-up. The app starts locked, and the version migrations run only after a
 * stored previous version code of 50, and only once. A silent exception becomes an error report on
 * disk. The analytics SDK tolerates a foreground event right after shutdown, and it queues
 * sessions, keeps them when an upload is refused and sends them on a later start. Endpoints come
 * from a system property, which the last test restores afterwards.
 */
package com.gartetec.tuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.services.AppServices;
import trail.IngestServer;
import trail.TrailSdk;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Ends the process's analytics and starts the app again, as a new process would. */
    private void restart() {
        TrailSdk.get().shutdown();
        app.onCreate();
    }

    /**
     * An empty result for a missing or unreadable file lets await keep polling until the file has
     * been written.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Waits up to 300 × 50 ms, about 15 seconds, then fails if the condition still does not hold.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void appStartsLockedAndAnUpgradeFromVersion50RunsBothMigrationsOnce() {
        assertTrue(app instanceof AcraApplication);
        assertFalse(AppServices.getPlayer().isUnlocked());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(prefs.contains("pref_apptheme")); // a first install migrates nothing

        // onCreate reads this stored code as the previous run's version, sees an upgrade from 50
        // and migrates. It then stores the installed code in its place.
        app.getSharedPreferences("version", Context.MODE_PRIVATE).edit().putLong("version_code", 50).commit();
        app.onCreate();
        assertEquals("Light", prefs.getString("pref_apptheme", null));
        assertTrue(prefs.getBoolean("pref_volume_meter_enabled", false));

        // Only the default preferences are cleared. The "version" file now holds the installed
        // code, so this start is no upgrade and must write neither setting again.
        prefs.edit().clear().commit();
        app.onCreate();
        assertFalse(prefs.contains("pref_apptheme") || prefs.contains("pref_volume_meter_enabled"));
    }

    @Test
    public void silentExceptionBecomesReport() throws Exception {
        AcraApplication.reportSilentException(new IllegalStateException("CMP error: 1 test"));

        // The report is written at once to the directory of approved reports; exactly one file is
        // expected.
        File[] reports = app.getDir("ACRA-approved", Context.MODE_PRIVATE).listFiles();
        assertEquals(1, reports.length);
        JSONObject report = new JSONObject(new String(Files.readAllBytes(reports[0].toPath())));
        assertTrue(report.getBoolean("IS_SILENT"));
        assertTrue(report.getString("STACK_TRACE").contains("CMP error: 1 test"));
        assertEquals("3.9.0", report.getString("APP_VERSION_NAME"));
    }

    @Test
    public void theAppComingToTheForegroundRightAfterShutdownIsIgnored() {
        // The test passes if the process lifecycle can start and stop after shutdown has posted
        // the observer's removal, without an exception.
        restart();
        shadowOf(Looper.getMainLooper()).idle(); // the analytics' lifecycle observer is added
        TrailSdk.get().shutdown(); // its removal is posted
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        shadowOf(Looper.getMainLooper()).idle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    @Test
    public void trackedEventsAreQueuedAndUploadedAndARefusedUploadKeepsTheFile() throws Exception {
        // The first server checks with a different secret, so it refuses uploads; the second
        // accepts the credentials the app sends.
        IngestServer refusing = new IngestServer("YOUR_TRIAL_KEY", "another secret");
        IngestServer server = new IngestServer("YOUR_TRIAL_KEY", "YOUR_TRIAL_SECRET");
        String endpoint = System.getProperty("trail.endpoint");
        File queue = new File(app.getFilesDir(), "trail/queue");
        try {
            System.setProperty("trail.endpoint", refusing.getEndpoint());
            restart();
            TrailSdk.get().trackEvent("tuning_saved");
            // trackEvent writes the session file in the background, so the test polls until the
            // event appears in it.
            await(() -> read(new File(app.getFilesDir(), "trail/active.json")).contains("tuning_saved"));
            restart(); // queues the session and tries to upload it
            await(() -> refusing.getRefused() > 0);
            TrailSdk.get().shutdown(); // waits for the upload to end
            // The refused upload leaves the session as the single file in the queue.
            assertEquals(1, queue.list().length);

            System.setProperty("trail.endpoint", server.getEndpoint());
            // A plain onCreate is enough here, since analytics was already shut down above. This
            // start finds the queued file and uploads it to the accepting server, which deletes it
            // from the queue.
            app.onCreate();
            await(() -> server.getReceived().size() == 1 && queue.list().length == 0);
            JSONObject upload = new JSONObject(server.getReceived().get(0));
            assertEquals("YOUR_APP_ID", upload.getString("app_id"));
            assertTrue(upload.getJSONArray("sessions").getJSONObject(0).getJSONArray("events").toString()
                    .contains("tuning_saved"));
        } finally {
            // Shutting down before the endpoint is restored and the servers stop keeps this test's
            // analytics work from running into the next test.
            TrailSdk.get().shutdown();
            System.setProperty("trail.endpoint", endpoint);
            refusing.stop();
            server.stop();
        }
    }
}
