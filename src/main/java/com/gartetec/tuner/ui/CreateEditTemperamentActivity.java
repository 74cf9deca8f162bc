/*
 * Screen for creating, viewing or editing a temperament's name and per-note cent offsets, which
 * hands the saved temperament back to the caller as a serialized string under the "t" extra.
 * createIntent packs an existing entry and its editable flag, and onCreate unpacks them. When
 * there is nothing to unpack, onCreate falls back to an editable equal-tempered copy, then loads
 * it into TemperamentViewModel once so edits survive configuration changes. Text watchers on the
 * name and on each cent row write into the view model, which owns validation and change detection.
 * Saving goes through the tuning repository and finishes only from its callback, while back and up
 * navigation ask about unsaved changes first.
 */
package com.gartetec.tuner.ui;

import ui.LayoutUtils;

import tuner2.Temperament;

import trail.TrailSdk;

import app.services.AppServices;

import storage.TuningRepository;

import music.theory.NoteNames;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.gartetec.tuner.R;
import com.gartetec.tuner.widget.MusicNoteTextView;

import java.util.Arrays;
import java.util.Objects;

public class CreateEditTemperamentActivity extends AppCompatActivity {

	/**
	 * Holds the edited state and comes from ViewModelProvider, so unlike this activity's own
	 * fields it outlives activity recreation.
	 */
	private TemperamentViewModel viewModel;
	/**
	 * Re-read from the intent on every onCreate. When false, the name field is disabled, cent rows
	 * can't take focus and no save action is offered.
	 */
	private boolean editable;

	private void onSaveConfirmed(DialogInterface dialog, int which) {
		save();
	}

	private void onDiscardConfirmed(DialogInterface dialog, int which) {
		closeWithoutSaving();
	}

	/**
	 * Pairs with getTemperamentExtra, which reads the same "t" key from the returned intent.
	 */
	private void returnResult(Temperament temperament) {
		Intent intent = new Intent();
		intent.putExtra("t", temperament.serialize());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Returns null when there is no intent or no "t" extra; otherwise it returns whatever
	 * Temperament.parse yields.
	 */
	public static Temperament getTemperamentExtra(Intent intent) {
		if (intent == null) {
			return null;
		}

		String serialized = intent.getStringExtra("t");

		if (serialized == null) {
			return null;
		}

		return Temperament.parse(serialized);
	}

	/**
	 * Does nothing while any cent is out of range or unparsable. The result is returned only from
	 * the repository's save callback, so the screen stays open until saving completes.
	 */
	private void save() {

		if (viewModel.isValid()) {

			TrailSdk.get().trackEvent("temperament_saved");

			AppServices.getTuningRepository(this).storeTemperament(viewModel.buildTemperament(),
					saved -> returnResult(saved));
		}
	}

	/**
	 * The positive button calls save, which does nothing while a cent is invalid, so the screen
	 * can stay open; the negative button finishes without saving.
	 */
	private void showUnsavedDialog() {
		new MaterialAlertDialogBuilder(this)
				.setTitle(R.string.title_dialog_save_all)
				.setPositiveButton(R.string.title_dialog_save_all_confirm, this::onSaveConfirmed)
				.setNegativeButton(R.string.no, this::onDiscardConfirmed)
				.show();
	}

	private void closeWithoutSaving() {
		finish();
	}

	/**
	 * Shared by the back press and, in editable mode, by the up button.
	 */
	private void handleExit() {
		if (hasChanges()) {
			showUnsavedDialog();
		} else {
			closeWithoutSaving();
		}
	}

	private boolean hasChanges() {
		return viewModel.hasUnsavedChanges();
	}

	/**
	 * A null entry adds no extras, so onCreate starts a fresh editable temperament.
	 */
	static public Intent createIntent(Context context, TuningRepository.StoredTemperament entry) {
		Intent intent = new Intent(context, CreateEditTemperamentActivity.class);
		
		if (entry != null) {
			intent.putExtra("t", entry.getTemperament().serialize());
			intent.putExtra("e", entry.isEditable());
		}
		
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LayoutUtils.applyTheme(this);
		LayoutUtils.setupEdgeToEdge(getWindow());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_edit_temperament);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				handleExit();
			}
		});

		Temperament temperament = null;

		// A missing "t" extra and a null parse result both lead to the fallback below.
		if (getIntent().hasExtra("t")) {
			temperament = Temperament.parse(getIntent().getStringExtra("t"));
			editable = getIntent().getBooleanExtra("e", false);
		}

		if (temperament == null) {
			// New temperaments start from equal temperament under a localised default name and are
			// always editable.
			temperament = Temperament.equalTempered.copyWithName(getString(R.string.title_new_temperament));
			editable = true;
		}

		viewModel = new ViewModelProvider(this).get(TemperamentViewModel.class);

		// Loads only on first creation; after a rotation the view model already holds the user's
		// unsaved edits, and loading again would wipe them.
		if (viewModel.temperament == null) {
			viewModel.load(temperament);
		}

		TextInputEditText nameEdit = findViewById(R.id.name);

		nameEdit.setText(temperament.getName());

		if (!editable) {
			nameEdit.setEnabled(false);
		} else {
			nameEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				}

				@Override
				public void afterTextChanged(Editable editable) {
					viewModel.setName(editable.toString());
				}
			});
		}

		RecyclerView.Adapter adapter = new RecyclerView.Adapter() {

			@NonNull
			@Override
			public TemperamentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
				TemperamentViewHolder holder = new TemperamentViewHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_item_temperament, parent, false));

				// Read-only rows get no watcher, so cents never change in this mode.
				if (!editable) {

					holder.centsEdit.setFocusable(false);

				} else {

					holder.centsEdit.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

						}

						@Override
						public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

						}

						@Override
						public void afterTextChanged(Editable editable) {
							// The position is looked up each time the text changes rather than
							// captured here, because recycled holders are rebound to other rows.
							int position = holder.getAdapterPosition();

							// An empty or unparsable entry becomes NaN, which fails the range
							// check, so the field shows an error and saving is blocked.
							viewModel.setCent(position, editable.toString());

							if (!viewModel.isCentInRange(position)) {
								holder.centsEdit.setError(getString(R.string.message_cents_out_of_range));
							} else {
								holder.centsEdit.setError(null);
							}
						}
					});
				}

				return holder;
			}

			@Override
			public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
				TemperamentViewHolder vh = (TemperamentViewHolder) holder;
				vh.noteView.setText(NoteNames.getInstance().getNames()[position]);
				// In editable mode this setText also fires the row's watcher, which parses the
				// shown text back into the same slot; for example, 0.0 is shown as "0.0" and read
				// back as 0.0.
				vh.centsEdit.setText(String.valueOf(viewModel.cents[position]));
			}

			@Override
			public int getItemCount() {
				// The row count follows the loaded offsets array, and each row's note label comes
				// from NoteNames at the same index.
				return viewModel.cents.length;
			}
		};

		RecyclerView temperamentList = findViewById(R.id.list);

		temperamentList.setLayoutManager(new LinearLayoutManager(this));
		temperamentList.setAdapter(adapter);
		// Pads the list's bottom by the system bar inset so the last rows can scroll clear of the
		// navigation bar in edge-to-edge mode.
		ViewCompat.setOnApplyWindowInsetsListener(temperamentList, (view, insets) -> {
			view.setPadding(0, 0, 0,
					insets.getInsets(WindowInsetsCompat.Type.navigationBars() | WindowInsetsCompat.Type.statusBars()).bottom);
			return insets;
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (editable) {
			MenuItem saveItem = menu.add(Menu.NONE, R.id.ab_save, Menu.NONE, R.string.title_dialog_save_all_confirm);
			saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			saveItem.setIcon(R.drawable.ic_action_save);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		// Read-only screens finish directly, since their watchers are never added and nothing can
		// change.
		if (item.getItemId() == android.R.id.home) {
			if (editable) {
				handleExit();
			} else {
				finish();
			}
			return true;
		}

		if (item.getItemId() == R.id.ab_save) {
			save();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	static class TemperamentViewHolder extends RecyclerView.ViewHolder {

		private final MusicNoteTextView noteView;
		private final EditText centsEdit;

		public TemperamentViewHolder(View itemView) {
			super(itemView);

			noteView = itemView.findViewById(R.id.note);
			centsEdit = itemView.findViewById(R.id.cents);
		}
	}

	public static class TemperamentViewModel extends ViewModel {

		private Temperament temperament;
		private String name;

		/**
		 * load replaces this with a copy of the loaded offsets, so edits never touch the original
		 * temperament's array.
		 */
		public double[] cents = new double[12]; // cent offset for each of the 12 notes

		public TemperamentViewModel() {
		}

		/**
		 * Keeps the loaded temperament's id together with the edited name and cents; call it only
		 * after load.
		 */
		public Temperament buildTemperament() {
			return new Temperament(
					temperament.getId(),
					name,
					cents
			);
		}

		/**
		 * Compares against the loaded temperament. deepEquals on two double arrays compares
		 * element by element, so retyping an identical value counts as unchanged.
		 */
		public boolean hasUnsavedChanges() {
			return !name.equals(temperament.getName()) ||
					!Objects.deepEquals(cents, temperament.centOffsets);
		}

		public boolean isValid() {
			for (int i = 0; i < cents.length; i++) {
				if (!isCentInRange(i)) {
					return false;
				}
			}

			return true;
		}

		/**
		 * Any comparison with NaN is false, so unparsable text counts as out of range; for
		 * example, 1200 and -1200 pass while 1200.5 fails.
		 */
		public boolean isCentInRange(int i) {
			// Cents +/- 1 octave down/up are considered valid ;-).
			return Math.abs(cents[i]) <= 1200d;
		}

		public void setName(String name) {
			this.name = name;
		}

		/**
		 * Must run before buildTemperament or hasUnsavedChanges, because both dereference the
		 * stored temperament and name.
		 */
		public void load(Temperament temperament) {
			this.temperament = temperament;
			this.name = temperament.getName();
			this.cents = Arrays.copyOf(temperament.centOffsets, temperament.centOffsets.length);
		}

		public void setCent(int i, String editable) {
			try {
				// Commas are accepted as decimal separators, so "12,5" becomes 12.5.
				this.cents[i] = Double.parseDouble(editable.replace(',', '.'));
			} catch (NumberFormatException ignored) {
				cents[i] = Double.NaN;
			}
		}
	}
}
