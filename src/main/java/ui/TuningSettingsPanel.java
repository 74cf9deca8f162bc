/*
 * Drives a strip of three tappable labels for reference pitch, transposition and temperament
 * inside one container view. Each label opens its settings dialog when tapped, reading the current
 * values from TuningPreferences at click time. Each setter shows or hides its own label and then
 * recomputes the container's visibility, so the whole strip disappears when every label is hidden.
 * The last temperament is kept so that a change to forced display can re-evaluate it.
 */
package ui;

import app.services.TuningPreferences;

import tuning.TuningPitchDialogFragment;

import music.audio.Pitch;
import music.theory.NoteNames;

import tuner2.Temperament;

import com.gartetec.tuner.R;
import com.gartetec.tuner.settings.TemperamentListFragment;
import com.gartetec.tuner.settings.TranspositionDialogFragment;
import com.gartetec.tuner.widget.SharpFlatText;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Locale;

public class TuningSettingsPanel {

  private final TextView tuningView;

  private final TextView transpositionView;

  private final TextView temperamentView;

  private Temperament selected;

  private final View container;

  private final PresetNames names;

  public TuningSettingsPanel(
      Fragment fragment, FragmentManager fm, View view, TuningPreferences settings) {

    tuningView = view.findViewById(R.id.tuning_settings);

    transpositionView = view.findViewById(R.id.transposed);

    temperamentView = view.findViewById(R.id.textview_current_temperament);

    container = view.findViewById(R.id.container_tuning_settings);

    names = new PresetNames(view.getContext());

    transpositionView.setOnClickListener(
        v ->
            TranspositionDialogFragment.createBuilderWithToggle(settings.getCurrentTranspositionPitch())
                .newFragment(null)
                .show(fm, "transposition"));

    // The hosting fragment receives the selected temperament.
    temperamentView.setOnClickListener(
        v ->
            TemperamentListFragment.newInstance(
                    (TemperamentListFragment.TemperamentSelectedListener) fragment, settings.getCurrentTemperament())
                .show(fm, "temperament"));

    tuningView.setOnClickListener(
        v -> TuningPitchDialogFragment.newInstance(settings.getReferencePitchValue()).show(fm, "tuningReference"));
  }

  public static CharSequence formatTuningReference(Resources res, Pitch referencePitch, float referenceValue) {
    String note =
        SharpFlatText.formatNoteName(NoteNames.getInstance().noteName(referencePitch));

    // Whole values print without decimals and others with one decimal in the default locale, e.g.
    // 440.0 gives "440" and 441.5 gives "441.5", or "441,5" where the locale uses a comma.
    String valueStr =
        referenceValue % 1f == 0
            ? String.valueOf((int) referenceValue)
            : String.format(Locale.getDefault(), "%.1f", referenceValue);

    return SharpFlatText.fromHtml(
        String.format(Locale.getDefault(), res.getString(R.string.tuning_hz), note, valueStr));
  }

  private void updateVisibility() {
    // The container stays visible while at least one of the three labels is visible, and collapses
    // with GONE otherwise.
    boolean visible =
        tuningView.getVisibility() == View.VISIBLE
            || temperamentView.getVisibility() == View.VISIBLE
            || transpositionView.getVisibility() == View.VISIBLE;
    container.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public void setTransposition(Pitch transposition) {
    if (transpositionView != null) {
      // A null transposition hides the label; otherwise the label shows that pitch's note name
      // inside the transposed text.
      if (transposition == null) {
        transpositionView.setVisibility(View.GONE);
      } else {
        transpositionView.setVisibility(View.VISIBLE);

        String transText =
            NoteNames.getInstance().noteName(transposition).name;

        transpositionView.setText(
            String.format(transpositionView.getContext().getString(R.string.transposed), transText));
      }
      updateVisibility();
    }
  }

  public void setTuningReference(Pitch pitch, Float aValue) {

    if (tuningView != null) {

      // A null reference value hides the label instead of formatting it.
      if (aValue != null) {
        CharSequence text = formatTuningReference(tuningView.getResources(), pitch, aValue);
        tuningView.setText(text);
        tuningView.setVisibility(View.VISIBLE);
      } else {
        tuningView.setVisibility(View.GONE);
      }

      updateVisibility();
    }
  }

  public void setTemperament(Temperament temperament) {

    // Stored before the null check on the view so that setForceShow can reapply it later.
    selected = temperament;

    if (temperamentView != null) {

      // True only for a non-null temperament whose id differs from the equal-tempered preset.
      // Equal temperament itself stays hidden unless forceShow is set, and a null temperament is
      // always hidden.
      boolean nonStandardTemperament =
          temperament != null && !temperament.getId().equals(Temperament.equalTempered.getId());

      // hide equal temperament unless forcefully shown
      if (temperament == null || (!forceShow && !nonStandardTemperament)) {
        temperamentView.setVisibility(View.GONE);
      } else {
        temperamentView.setVisibility(View.VISIBLE);
        temperamentView.setText(names.nameOf(temperament));
      }
      updateVisibility();
    }
  }

  /**
   * Re-runs setTemperament with the stored temperament so the new flag takes effect at once.
   */
  public void setForceShow(boolean forceShow) {
    this.forceShow = forceShow;
    setTemperament(selected);
  }

  private boolean forceShow = false;
}
