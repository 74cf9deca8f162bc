/*
 * Lets the user pick a transposition note in a dialog and hands the choice back to a listener or,
 * if none is found, writes it to the tuning preferences. Options travel through the fragment
 * arguments: Builder writes them with toBundle in newFragment, and onCreate reads them back into
 * config, which every later step consults. The working choice lives in selected. The note picker
 * and the reset button update it, onSaveInstanceState keeps it across recreation, and the OK
 * button dispatches it.
 */
package com.gartetec.tuner.settings;

import music.audio.Pitch;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.gartetec.tuner.R;
import com.gartetec.tuner.widget.NotePickerController;

import app.consent.ConsentActivityBase;
import app.services.AppServices;

public class TranspositionDialogFragment extends DialogFragment {

	/**
	 * This is the current choice; only OK sends it on, and Cancel discards it.
	 */
	private Pitch selected = Pitch.MIDDLE_C;
	
	private TranspositionDialogFragment.Builder config;
	
	public static Builder createBuilderWithToggle(Pitch initial) {
		// Same setup as createBuilder plus the always-show switch; the settings screen uses this
		// one.
		return Builder.withAlwaysShowToggle(createBuilder(initial));
	}

	public static Builder createBuilder(Pitch initial) {

		// These are the factory defaults: octaves 2 to 5 and a help link. Reset stays on and the
		// always-show toggle stays off, as in Builder's field defaults.
		int minOctave = 2;
		int maxOctave = 5;

		return Builder.withHelpUri(new Builder()
						.setInitial(initial)
						.setOctaveRange(minOctave, maxOctave),
				"https://docs.example/tuner_guide_transposition.html");
	}

	public interface TranspositionListener {
		void onTranspositionSelected(Pitch transposition, int requestCode);
	}
	
	private void openHelp(View v) {
			ConsentActivityBase.openInBrowser(requireActivity(), Builder.getHelpUri(config));
	}

	private void onNoteSelected(Pitch note, boolean fromUser) {
		selected = note;
	}

	private void onPositiveClicked(DialogInterface dialog, int which) {
		dispatchResult(selected);
	}

	private void onResetClicked(NotePickerController controller, View view) {
		// Reset returns to TranspositionPreference.DEFAULT_VALUE (C4) and moves the picker to
		// match; nothing is dispatched until OK.
		selected = TranspositionPreference.DEFAULT_VALUE;
		controller.setNoteInternal(selected);
	}

	private void bindResetButton(AlertDialog dialog, NotePickerController controller, DialogInterface di) {
		// Buttons exist only once the dialog is shown, which is why this runs from the show
		// listener. Setting the click listener on the button itself replaces the dialog's own
		// handler, so pressing reset does not close the dialog.
		Button resetButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		
		resetButton.setOnClickListener((view) -> onResetClicked(controller, view));
	}

	private void dispatchResult(Pitch val) {
		// The result goes to the first receiver that fits: the target fragment, then the hosting
		// activity, then, with no listener at all, straight into the tuning preferences.
		Fragment target = getTargetFragment();

		if (target instanceof TranspositionListener) {
			((TranspositionListener) target).onTranspositionSelected(val, Builder.getRequestCode(config));
		} else {
			FragmentActivity activity = getActivity();

			if (activity instanceof TranspositionListener) {
				((TranspositionListener) activity).onTranspositionSelected(val, Builder.getRequestCode(config));
			} else {
				AppServices.getTuningPreferences(requireContext())
						.setTranspositionPitch(val);
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = requireContext();
		
		View dialog = LayoutInflater.from(context)
				.inflate(R.layout.transposition_selection, null);

		View helpButton = dialog.findViewById(R.id.helpButton);

		// With no help link, the help button is removed rather than left without an action.
		if (Builder.getHelpUri(config) != null) {
			helpButton.setOnClickListener(this::openHelp);
		} else {
			helpButton.setVisibility(View.GONE);
		}

		NotePickerController controller = new NotePickerController(dialog, this::onNoteSelected);

		controller.setOctaveRange(Builder.getMinOctave(config), Builder.getMaxOctave(config));
		// Seeds the picker with selected, which onCreate has already filled from the arguments or
		// the saved state.
		controller.setNoteInternal(selected);
		
		View toggleContainer = dialog.findViewById(R.id.always_show_transposition_switch_container);

		if (Builder.getShowAlwaysShowToggle(config)) {
			
			toggleContainer.setVisibility(View.VISIBLE);
			
			SwitchCompat toggle = dialog.findViewById(R.id.always_show_transposition_switch);

			toggle.setChecked(AppServices.getTuningPreferences(context).getTranspositionAlwaysShow().getValue());
			
			// The switch writes its state the moment it is flipped, independent of OK or Cancel.
			toggle.setOnCheckedChangeListener((button, checked) ->  AppServices.getTuningPreferences(context).setTranspositionAlwaysShow(checked));

		} else {
			toggleContainer.setVisibility(View.GONE);
		}

		MaterialAlertDialogBuilder alertBuilder = new MaterialAlertDialogBuilder(context)
				.setView(dialog)
				.setPositiveButton(android.R.string.ok, this::onPositiveClicked)
				.setNegativeButton(android.R.string.cancel, null);

		if (Builder.getShowReset(config)) {
			// The listener is null here; the real handler is attached in the show listener below.
			alertBuilder.setNeutralButton(R.string.reset, null);
		}

		AlertDialog alertDialog = alertBuilder.create();
		
		if (Builder.getShowReset(config)) {
			alertDialog.setOnShowListener((di) -> bindResetButton(alertDialog, controller, di));
		}

		return alertDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This runs before onCreateDialog, so config is ready there.
		config = new Builder(getArguments());

		if (savedInstanceState == null) {
			this.selected = Builder.getInitial(config);
		} else {
			// After recreation, the saved choice wins over the initial note; a missing key leaves
			// the field's MIDDLE_C default.
			String str = savedInstanceState.getString("initial");

			if (str != null) {
				selected = Pitch.parse(str);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString("initial", selected.toString());
	}

	/**
	 * Holds the dialog options and writes them to a Bundle. The static get and with helpers let
	 * the enclosing fragment read and set its private fields.
	 */
	public static class Builder {
		private boolean showReset = true;
		private int requestCode;
		private String helpUri;
		private Pitch initial = Pitch.MIDDLE_C;
		private int minOctave = 2;
		private int maxOctave = 5;
		private boolean showAlwaysShowToggle = false;

		private Builder enableAlwaysShowToggle() {
			showAlwaysShowToggle = true;
			return this;
		}

		private Builder setHelpUri(String helpUri) {
			this.helpUri = helpUri;
			return this;
		}

		public Builder setInitial(Pitch initial) {
			this.initial = initial;
			return this;
		}

		public Builder setOctaveRange(int minOctave, int maxOctave) {
			this.minOctave = minOctave;
			this.maxOctave = maxOctave;
			return this;
		}

		public Builder disableReset() {
			showReset = false;
			return this;
		}

		public Builder() {
		}

		private Builder(Bundle arguments) {
			// Null arguments keep the field defaults. Otherwise each value comes from its key, and
			// a missing key yields false or 0, as Bundle does.
			if (arguments != null) {
				showReset = arguments.getBoolean("showReset");
				requestCode = arguments.getInt("requestCode");
				helpUri = arguments.getString("helpUri");
				minOctave = arguments.getInt("minOctave");
				maxOctave = arguments.getInt("maxOctave");
				showAlwaysShowToggle = arguments.getBoolean("showAlwaysShowToggle");

				String str = arguments.getString("initial");
				if (str != null) {
					initial = Pitch.parse(str);
				}
			}
		}

		private Bundle toBundle() {
			Bundle bundle = new Bundle();

			bundle.putString("initial", initial.toString());
			bundle.putBoolean("showReset", showReset);
			bundle.putInt("requestCode", requestCode);
			bundle.putString("helpUri", helpUri);
			bundle.putInt("minOctave", minOctave);
			bundle.putInt("maxOctave", maxOctave);
			bundle.putBoolean("showAlwaysShowToggle", showAlwaysShowToggle);

			return bundle;
		}

		public TranspositionDialogFragment newFragment(TranspositionListener target) {
			TranspositionDialogFragment dialog = new TranspositionDialogFragment();

			dialog.setArguments(toBundle());

			if (target instanceof Fragment) {
				// Only fragments can be targets. Any other listener is not recorded, so
				// dispatchResult falls back to the activity or the preferences.
				dialog.setTargetFragment((Fragment) target, requestCode);
			}

			return dialog;
		}

		public Builder setRequestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}

		static Builder withAlwaysShowToggle(Builder builder) {
			return builder.enableAlwaysShowToggle();
		}

		static Builder withHelpUri(Builder builder, String helpUri) {
			return builder.setHelpUri(helpUri);
		}

		static String getHelpUri(Builder builder) {
			return builder.helpUri;
		}

		static Pitch getInitial(Builder builder) {
			return builder.initial;
		}

		static int getMaxOctave(Builder builder) {
			return builder.maxOctave;
		}

		static int getMinOctave(Builder builder) {
			return builder.minOctave;
		}

		static int getRequestCode(Builder builder) {
			return builder.requestCode;
		}

		static boolean getShowAlwaysShowToggle(Builder builder) {
			return builder.showAlwaysShowToggle;
		}

		static boolean getShowReset(Builder builder) {
			return builder.showReset;
		}
	}
}
