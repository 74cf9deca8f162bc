/*
 * Maps the fixed ids of built-in temperament presets to localized display names, read from string
 * resources when the object is constructed. Any other temperament falls back to its own name.
 */
package ui;

import android.content.Context;

import com.gartetec.tuner.R;

import tuner2.Temperament;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PresetNames {

  private Map<UUID, String> names;

  public PresetNames(Context ctx) {
    names = new HashMap<>();

    putName(ctx, "00000000-0000-0000-0000-000000000000", R.string.preset_equal_temperament);

    putName(ctx, "00000000-0000-0000-0000-000000000002", R.string.preset_just_major);
    putName(ctx, "00000000-0000-0000-0000-000000000003", R.string.preset_well_tempered);
    putName(ctx, "00000000-0000-0000-0000-000000000004", R.string.preset_kirnberg);

    putName(ctx, "00000000-0000-0000-0000-000000000005", R.string.preset_pythagorean);
    putName(ctx, "00000000-0000-0000-0000-000000000006", R.string.preset_pythagorean_gypsy);

    putName(ctx, "00000000-0000-0000-0000-000000000007", R.string.preset_minor_pythagorean);
  }

  private void putName(Context ctx, String referenceId, int resId) {
    names.put(UUID.fromString(referenceId), ctx.getString(resId));
  }

  public String nameOf(Temperament temperament) {
    UUID id = temperament.getId();
    // Any id not in the table, including a null id, falls back to the name stored on the
    // temperament itself.
    if (names.containsKey(id)) {
      return names.get(id);
    } else {
      return temperament.getName();
    }
  }
}
