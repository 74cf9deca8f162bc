/*
 * Activity for creating or editing a tuning, acting as the view of a TuningPresenter. The
 * presenter is built once from the tuning in the "tuning" extra, the tuning repository and a
 * soundfont renderer. It is then handed across configuration changes as the non-configuration
 * instance, so its state carries over after a rotation. Name edits, the play button, back, up and
 * save are forwarded to the presenter, and the presenter updates the NoteTuningAdapter, the name
 * field and the play button through the TuningView methods. The saved tuning goes back to the
 * caller serialized under the same "tuning" key.
 */
package com.gartetec.tuner.ui;

import ui.LayoutUtils;
import ui.ExceptionConsumer;

import music.audio.Pitch;

import tuner2.Tuning;
import tuner2.NoteOffset;

import tuner.ui.DefaultTuningPresenter;
import tuner.ui.TuningPresenter;
import tuner.ui.TuningView;

import audio.SoundFontRenderer;
import buffer.SampleBuffer;
import convert.SampleConverter;

import trail.TrailSdk;

import app.services.AppServices;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.gartetec.tuner.R;
import com.gartetec.tuner.settings.TranspositionDialogFragment;
import com.gartetec.tuner.widget.ToggleFloatingButton;

import java.io.IOException;
import java.util.List;

/**
 * Allows the user to edit custom tunings.
 */
public class CreateEditTuningActivity extends AppCompatActivity
         implements TuningView, TranspositionDialogFragment.TranspositionListener {

	/**
	 * Outlives the activity across configuration changes; each instance attaches to it in onCreate
	 * and detaches in onDestroy.
	 */
	private TuningPresenter presenter;

	private NoteTuningAdapter adapter;

	private ToggleFloatingButton floatingButton;
	private EditText nameEdit;

	/**
	 * The count argument is ignored; the play button is enabled only while adapter.hasNotes() is
	 * true.
	 */
	private void updateTuningView(Integer noteCount) {
		if (adapter.hasNotes()) {
			floatingButton.activate();
		} else {
			floatingButton.deactivate();
		}
	}

	private void onSaveConfirmed(DialogInterface dialog, int which) {
		if (presenter != null) {
			presenter.saveTuning();
		}
	}

	private void onDiscardConfirmed(DialogInterface dialog, int which) {
		finish();
	}

	/**
	 * Returns null without an intent or a "tuning" extra; otherwise it returns whatever
	 * Tuning.parse yields.
	 */
	public static Tuning getTuningExtra(Intent intent) {
		if (intent == null) {
			return null;
		}

		String serializedTuning = intent.getStringExtra("tuning");

		if (serializedTuning == null) {
			return null;
		}

		return Tuning.parse(serializedTuning);
	}

	/**
	 * A null tuning adds no extra, so onCreate passes null on to createPresenter.
	 */
	public static Intent createIntent(Context context, Tuning tuning) {
		Intent result = new Intent(context, CreateEditTuningActivity.class);

		if (tuning != null) {
			result.putExtra("tuning", Tuning.serialize(tuning));
		}

		return result;
	}

	private void applyStep(int step) {
		adapter.setSelectedPosition(step);
	}

	private void onPlayClicked(View v) {
		if (presenter != null) {
			presenter.start();
		}
	}

	/**
	 * Posts the work to the UI thread, so callers on other threads can move the selection without
	 * touching the adapter directly.
	 */
	@Override
	public void selectString(final int step) {
		runOnUiThread(() -> applyStep(step));
	}

	@Override
	public void showUnsavedPrompt() {
		new MaterialAlertDialogBuilder(this)
				.setTitle(R.string.title_dialog_save_all)
				.setPositiveButton(R.string.title_dialog_save_all_confirm, this::onSaveConfirmed)
				.setNegativeButton(R.string.no, this::onDiscardConfirmed)
				.show();
	}

	@Override
	public void setStringNote(int key, Pitch note) {

		adapter.replaceNote(key, note);
	}

	@Override
	public void setRoot(Pitch root) {
		adapter.setScale(root);
	}

	@Override
	public void addString(int key, NoteOffset note) {

		adapter.insertNote(key, note);
	}

	/**
	 * Handing the presenter to the next instance means it, and its soundfont renderer, are not
	 * rebuilt after a rotation.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return presenter;
	}

	@Override
	public void removeString(int key) {

		adapter.removeNote(key);
	}

	@Override
	public void setEqualTemperament(boolean equalTemperamentSelected) {
		adapter.setEqualTemperament(equalTemperamentSelected);
	}

	@Override
	public void onTranspositionSelected(Pitch note, int requestCode) {

		adapter.handleNoteAction(note, requestCode);
	}

	/**
	 * Puts the cursor in the name field with its text selected, and asks for the soft keyboard.
	 */
	@Override
	public void showEmptyState() {
		nameEdit.requestFocus();
		nameEdit.selectAll();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * Skipped while the button isn't set up, because the snackbar needs it as its anchor view.
	 */
	@Override
	public void showError() {
		if (floatingButton != null) {
			Snackbar.make(floatingButton, R.string.message_error, Snackbar.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void setBusy(boolean isPlaying) {
		floatingButton.setActive(isPlaying);
	}

	@Override
	public void setStrings(List strings) {
		adapter.setNotes(strings);
	}

	/**
	 * Sets the result and finishes; the caller reads it back with getTuningExtra.
	 */
	@Override
	public void showTuning(Tuning tuning) {
		Intent intent = new Intent();
		intent.putExtra("tuning", Tuning.serialize(tuning));
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LayoutUtils.applyTheme(this);
		LayoutUtils.setupEdgeToEdge(getWindow());
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_create_edit_tuning);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		Tuning tuning = null;

		if (getIntent().hasExtra("tuning")) {
			tuning = Tuning.parse(getIntent().getStringExtra("tuning"));
		}

		// Non-null only when the activity is recreated after a configuration change, and in that
		// case the intent's tuning is not used.
		Object retainedPresenter = getLastCustomNonConfigurationInstance();

		if (retainedPresenter != null) {
			presenter = (TuningPresenter) retainedPresenter;
		} else {
			presenter = createPresenter(tuning);
		}

		floatingButton = findViewById(R.id.button_play_stop);

		floatingButton.setListener(CreateEditTuningActivity.this::onPlayClicked);

		nameEdit = findViewById(R.id.name);

		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				presenter.setName(editable.toString());
			}
		});

		// Starts inactive; the item-count observer below enables it once the adapter has notes.
		floatingButton.deactivate();

		adapter = new NoteTuningAdapter(this,
				getResources().getColor(R.color.tuning_selected),
				presenter);

		adapter.getItemCountData().observe(this, this::updateTuningView);

		RecyclerView recyclerView = findViewById(R.id.list);

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);

		ViewCompat.setOnApplyWindowInsetsListener(recyclerView, (view, insets) -> {
			view.setPadding(0, 0, 0,
					insets.getInsets(WindowInsetsCompat.Type.navigationBars() | WindowInsetsCompat.Type.statusBars()).bottom);
			return insets;
		});

		// Back is routed to the presenter's confirmExit instead of finishing here.
		getOnBackPressedDispatcher().addCallback(this,
				new OnBackPressedCallback(true) {
					@Override
					public void handleOnBackPressed() {
						presenter.confirmExit();
					}
				});

		// Attached last, so any view calls it makes find the adapter, the play button and the name
		// field already set up.
		presenter.attachView(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem saveItem = menu.add(Menu.NONE, R.id.ab_save, Menu.NONE, R.string.title_dialog_save_all_confirm);
		saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		saveItem.setIcon(R.drawable.ic_action_save);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Runs on every destroy, rotation included; the next instance reattaches the same
		// presenter in onCreate.
		presenter.detachView(this);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			presenter.confirmExit();
			return true;
		}

		if (item.getItemId() == R.id.ab_save) {
			// Flushes edits still held in the list rows so they are included before the presenter
			// saves.
			adapter.commitPendingEdits();
			TrailSdk.get().trackEvent("tuning_saved");
			presenter.saveTuning();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (presenter != null) {
			// Stops what onPlayClicked started when the screen leaves the foreground, then flushes
			// pending row edits.
			presenter.stop();
		}

		adapter.commitPendingEdits();
	}

	@Override
	public void setStringCents(int position, int cents) {
		adapter.updateCents(position, cents);
	}

	@Override
	public void setAutoTune(boolean autoTuneSelected) {
		adapter.setAutoTune(autoTuneSelected);
	}

	@Override
	public void setName(String name) {
		// Skips equal text, because setText would fire the watcher, send the same name back to the
		// presenter and reset the cursor.
		if (!name.equals(nameEdit.getText().toString())) {
			nameEdit.setText(name);
		}
	}

	/**
	 * Protected, so a subclass can supply another presenter. The buffer and the renderer both use
	 * 44100 Hz. A soundfont asset that can't be opened becomes a RuntimeException, so onCreate
	 * fails.
	 */
	protected TuningPresenter createPresenter(Tuning tuning) {
		try {
			return new DefaultTuningPresenter(tuning,
					AppServices.getTuningRepository(CreateEditTuningActivity.this),
					new SoundFontRenderer(getAssets().open("Instruments.SF2"),
							new SampleBuffer(44100),
							44100,
							new SampleConverter(),
							new ExceptionConsumer()));
		} catch (IOException e) {
			throw new RuntimeException("Failed to load soundfont");
		}
	}
}
