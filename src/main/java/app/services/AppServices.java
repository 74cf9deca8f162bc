/*
 * Lazily creates and caches process-wide objects for the app: a sound font read from the
 * "Instruments.SF2" asset, a tuning repository and a TuningPreferences instance. It also holds a
 * ProUnlockManager that callers set and read through setPlayer and getPlayer. Each getter builds
 * its object on the first call and then returns the same instance. The repository and the
 * preferences keep the application context, not the caller's context.
 */
package app.services;

import app.pro.ProUnlockManager;

import storage.TuningRepository;

import app.audio.soundfont.SoundFont;
import app.audio.soundfont.SoundFontReader;
import app.tuning.BackgroundExecutor;
import app.tuning.TuningRepositoryImpl;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

public abstract class AppServices {

	/**
	 * Runs each posted Runnable on the looper of the Handler it was given.
	 */
	private static class MainThreadExecutor implements BackgroundExecutor.RunnableScheduler {

		private final Handler handler;

		@Override
		public void post(Runnable r) {
			handler.post(r);
		}

		private MainThreadExecutor(Handler handler) {
			this.handler = handler;
		}
	}

	private static TuningRepository tuningRepository;
	private static SoundFont soundFont;
	private static TuningPreferences tuningPreferences;
	private static ProUnlockManager player;

	@NonNull
	public static SoundFont getSoundFont(@NonNull Context context) {
		// If opening or reading the asset throws an IOException, a RuntimeException is thrown and
		// soundFont stays null, so the next call tries the load again.
		if(soundFont == null) {
			try {
				SoundFontReader reader = new SoundFontReader();
				reader.load(context.getAssets().open("Instruments.SF2"));
				soundFont = reader.getData();
			} catch (IOException e) {
				throw new RuntimeException("Failed to load soundfont");
			}
		}
		return soundFont;
	}

	@NonNull
	public static TuningRepository getTuningRepository(@NonNull Context context) {
		if(tuningRepository == null) {
			// The no-argument Handler binds to the looper of the thread making this first call, so
			// work scheduled through this executor runs on that thread.
			tuningRepository = new TuningRepositoryImpl(context.getApplicationContext(), new BackgroundExecutor(new MainThreadExecutor(new Handler())));
		}
		return tuningRepository;
	}

	@NonNull
	public static TuningPreferences getTuningPreferences(@NonNull Context context) {
		if(tuningPreferences == null) {
			tuningPreferences = new TuningPreferences(context.getApplicationContext());
		}
		return tuningPreferences;
	}

	@SuppressWarnings("SameReturnValue")
	@Nullable
	public static ServiceMarker getServiceMarker() {
		// Always returns null.
		return null;
	}

	public static void setPlayer(ProUnlockManager player) {
		AppServices.player = player;
	}

	@Nullable
	public static ProUnlockManager getPlayer() {
		return player;
	}

	public interface ServiceMarker {
		// Just a marker interface
	}

}
