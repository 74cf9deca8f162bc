package tuning;

import app.services.AppServices;
import app.services.TuningPreferences;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.gartetec.tuner.R;

import java.util.List;

/**
 * Dialog for the reference pitch of A4. OK stores the typed value through TuningPreferences, which
 * retunes the notes and keeps the recent pitches; tapping a recent pitch puts it in the field.
 */
public class TuningPitchDialogFragment extends DialogFragment {

	public static TuningPitchDialogFragment newInstance(float referencePitch) {
		TuningPitchDialogFragment fragment = new TuningPitchDialogFragment();
		Bundle args = new Bundle();
		args.putFloat("pitch", referencePitch);
		fragment.setArguments(args);
		return fragment;
	}

	/** Whole values print without decimals: 440.0 gives "440", 441.5 gives "441.5". */
	private static String format(double pitch) {
		return pitch % 1 == 0 ? String.valueOf((long) pitch) : String.valueOf(pitch);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = requireContext();
		TuningPreferences preferences = AppServices.getTuningPreferences(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_tuning_pitch, null);
		EditText input = view.findViewById(R.id.edit_text);
		input.setText(format(requireArguments().getFloat("pitch")));

		ViewGroup recents = view.findViewById(R.id.recent_pitches);
		preferences.getRecentPitches().observe(this, (List<Double> pitches) -> {
			recents.removeAllViews();
			for (double pitch : pitches) {
				Button button = new MaterialButton(context, null, R.attr.borderlessButtonStyle);
				button.setText(format(pitch));
				button.setOnClickListener(v -> input.setText(format(pitch)));
				recents.addView(button);
			}
		});

		SwitchCompat toggle = view.findViewById(R.id.always_show_tuning_pitch_switch);
		toggle.setChecked(preferences.getTuningPitchAlwaysShow().getValue());
		// The switch writes its setting immediately, whether the dialog ends with OK or Cancel.
		toggle.setOnCheckedChangeListener((button, checked) -> preferences.setTuningPitchAlwaysShow(checked));

		return new MaterialAlertDialogBuilder(context)
				.setTitle(R.string.title_tuning_pitch)
				.setView(view)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> store(preferences, input.getText().toString()))
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	/** Decimal commas are accepted. A value that is no positive number leaves the setting as it is. */
	private static void store(TuningPreferences preferences, String text) {
		try {
			float pitch = Float.parseFloat(text.replace(',', '.'));
			if (pitch > 0) {
				preferences.setReferencePitch(pitch);
			}
		} catch (NumberFormatException ignored) {
			// Not a number
		}
	}
}
