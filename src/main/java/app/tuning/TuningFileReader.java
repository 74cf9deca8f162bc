/*
 * Reads the built-in tunings from the bundled asset during construction, one semicolon-separated
 * line per tuning. It keeps them as non-editable StoredTuningImpl entries for seeding the
 * database.
 */
package app.tuning;

import tuner2.Tuning;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import music.audio.Pitch;
import music.theory.PitchParser;

class TuningFileReader {
  private final List tunings = new ArrayList<>(16);

  TuningFileReader(Context context) {
    try (InputStream stream = context.getResources().getAssets().open("tunings.dat");
         BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
      String line;

      while ((line = reader.readLine()) != null) {
        // Fields in order: name, UUID, transposition pitch, a boolean flag, then the pitch list.
        // "true" in any case parses as true; anything else parses as false.
        String[] parts = line.split(";");

        if (parts.length == 5) {
          Tuning storedTuning = new Tuning(
                  UUID.fromString(parts[1]),
                  parts[0],
                  PitchParser.parsePitches(parts[4]),
                  Pitch.parse(parts[2]),
                  Boolean.parseBoolean(parts[3]));

          // Asset tunings are never editable and start with a last-used time of 0.
          tunings.add(new StoredTuningImpl(storedTuning, false, 0));
        } else {
          throw new IllegalStateException("Problem with tuning file");
        }
      }
    } catch (Exception e) {
      // Any failure ends reading silently: a missing asset, a field that does not parse, or a line
      // without exactly five fields. Tunings added before the failing line are kept.
      return;
    }
  }

  List getTunings() {
    return tunings;
  }
}
