/*
 * Reads and writes a versioned JSON document that holds lists of temperaments and tunings. parse
 * checks the version first, then converts each entry of the two optional arrays into model
 * objects; an absent array yields an empty list. A bad note, a bad UUID or an out-of-range offset
 * becomes an ImportFormatException. toJson writes the same keys that parse reads and stamps them
 * with the current version. Every member is static, so the class is used without instances.
 */
package tuner2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import json.JsonArray;
import json.JsonObject;
import json.ImportFormatException;
import music.audio.Pitch;

public abstract class TuningFileParser {

    /**
     * Files with a higher version are rejected by parse, and toJson always writes this value.
     */
    private static final int MAX_SUPPORTED_VERSION = 1;

    /**
     * Plain holder for the two lists, stored exactly as passed in.
     */
    public static class TuningFile {
        private final List<Temperament> temperaments;
        private final List<Tuning> tunings;

        public TuningFile(List<Temperament> temperaments, List<Tuning> tunings) {
            this.temperaments = temperaments;
            this.tunings = tunings;
        }

        public List<Temperament> getTemperaments() {
            return temperaments;
        }

        public List<Tuning> getTunings() {
            return tunings;
        }
    }

    public static TuningFile parse(String jsonString) {
        JsonObject root = new JsonObject(jsonString);

        // A missing version reads as -1 and fails the check below, as do 0 and any value above the
        // maximum.
        int version = root.optInt("version", -1);
        if (version < 1 || version > MAX_SUPPORTED_VERSION) {
            throw new ImportFormatException(
                "Unsupported file version: " + version
                + ". Maximum supported: " + MAX_SUPPORTED_VERSION
            );
        }

        List<Temperament> temperaments = new ArrayList<>();
        // When the key is absent, the null check skips the loop and the temperament list stays
        // empty.
        JsonArray temperamentArray = root.optJsonArray("temperaments");
        if (temperamentArray != null) {
            for (int i = 0; i < temperamentArray.length(); i++) {
                temperaments.add(parseTemperament(temperamentArray.getObject(i)));
            }
        }

        List<Tuning> tunings = new ArrayList<>();
        JsonArray tuningArray = root.optJsonArray("tunings");
        if (tuningArray != null) {
            for (int i = 0; i < tuningArray.length(); i++) {
                tunings.add(parseTuning(tuningArray.getObject(i)));
            }
        }

        return new TuningFile(temperaments, tunings);
    }

    /**
     * Both arrays are always written, even when empty.
     */
    public static String toJson(List<Temperament> temperaments, List<Tuning> tunings) {
        JsonObject root = new JsonObject();
        root.putInt("version", MAX_SUPPORTED_VERSION);

        JsonArray temperamentArray = new JsonArray();
        Iterator<Temperament> temperamentIter = temperaments.iterator();
        while (temperamentIter.hasNext()) {
            temperamentArray.put(temperamentToJson(temperamentIter.next()));
        }
        root.put("temperaments", temperamentArray);

        JsonArray tuningArray = new JsonArray();
        Iterator<Tuning> tuningIter = tunings.iterator();
        while (tuningIter.hasNext()) {
            tuningArray.put(tuningToJson(tuningIter.next()));
        }
        root.put("tunings", tuningArray);

        return root.toString(2);
    }

    private static Temperament parseTemperament(JsonObject obj) {
        String name = obj.getString("name");
        // parseUuid turns malformed UUID text into an ImportFormatException.
        UUID uuid = parseUuid(obj.getString("uuid"));

        JsonArray offsetsArray = obj.getJsonArray("offsets");
        // Exactly twelve offsets are required to fill the array below; any other length is
        // rejected before a single value is read.
        if (offsetsArray.length() != 12) {
            throw new ImportFormatException(
                "Temperament '" + name + "' has " + offsetsArray.length()
                + " offsets, expected 12"
            );
        }

        double[] offsets = new double[12];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = offsetsArray.getDouble(i);
            // The bound is inclusive: 1200 and -1200 pass, while 1200.5 fails.
            if (Math.abs(offsets[i]) > 1200) {
                throw new ImportFormatException(
                    "Temperament '" + name + "' has offset " + offsets[i]
                    + " at index " + i + ", which exceeds the allowed range of +/-1200"
                );
            }
        }

        return new Temperament(uuid, name, offsets);
    }

    private static Tuning parseTuning(JsonObject obj) {
        String name = obj.getString("name");
        UUID uuid = parseUuid(obj.getString("uuid"));

        String transpositionStr = obj.getString("instrumentTransposition");
        Pitch transposition = parseNote(transpositionStr);

        // The tighten-string hint is held in showOffsets and defaults to true; tuningToJson writes
        // it back from isEnabled, while showCentsOffsets defaults to false and is written back
        // from isOffsetsEnabled.
        boolean showOffsets = obj.optBoolean("showTightenStringHint", true);
        boolean showCentsOffsets = obj.optBoolean("showCentsOffsets", false);

        JsonArray notesArray = obj.getJsonArray("notes");
        // An empty notes array is allowed and gives a tuning with no notes.
        NoteOffset[] notes = new NoteOffset[notesArray.length()];
        for (int i = 0; i < notes.length; i++) {
            JsonObject noteObj = notesArray.getObject(i);
            String noteStr = noteObj.getString("note");
            Pitch note = parseNote(noteStr);
            // An omitted centsOffset means 0, and the check below is inclusive, so exactly +1200
            // or -1200 is accepted.
            int centsOffset = noteObj.optInt("centsOffset", 0);

            if (centsOffset < -1200 || centsOffset > 1200) {
                throw new ImportFormatException(
                    "Tuning '" + name + "' has cents offset " + centsOffset
                    + " for note " + note 
                    + ", which exceeds the allowed range of +/-1200"
                );
            }

            notes[i] = new NoteOffset(note, centsOffset);
        }

        return new Tuning(uuid, name, notes, transposition, showOffsets, showCentsOffsets);
    }

    /**
     * Any runtime failure from Pitch.parse is rethrown as one exception type; the original
     * exception is not attached as the cause.
     */
    private static Pitch parseNote(String noteStr) {
        try {
            return Pitch.parse(noteStr);
        } catch (RuntimeException e) {
            throw new ImportFormatException("Invalid note: " + noteStr);
        }
    }

    /**
     * UUID.fromString throws IllegalArgumentException for malformed text, and only that exception
     * is rewrapped.
     */
    private static UUID parseUuid(String uuidStr) {
        try {
            return UUID.fromString(uuidStr);
        } catch (IllegalArgumentException e) {
            throw new ImportFormatException("Invalid UUID: " + uuidStr);
        }
    }

    private static JsonObject temperamentToJson(Temperament temperament) {
        JsonObject obj = new JsonObject();
        obj.put("name", temperament.getName());
        obj.put("uuid", temperament.getId().toString());

        JsonArray offsetsArray = new JsonArray();
        // Writes every stored offset in order; the twelve-value and range rules are enforced only
        // by parse.
        double[] offsets = temperament.centOffsets;
        for (int i = 0; i < offsets.length; i++) {
            offsetsArray.putDouble(offsets[i]);
        }
        obj.put("offsets", offsetsArray);

        return obj;
    }

    private static JsonObject tuningToJson(Tuning tuning) {
        JsonObject obj = new JsonObject();
        obj.put("name", tuning.getName());
        obj.put("uuid", tuning.getId().toString());
        obj.put("instrumentTransposition", tuning.getTransposition().toString());
        obj.putBoolean("showTightenStringHint", tuning.isEnabled());
        obj.putBoolean("showCentsOffsets", tuning.isOffsetsEnabled());

        JsonArray notesArray = new JsonArray();
        NoteOffset[] notes = tuning.getNotes();
        for (int i = 0; i < notes.length; i++) {
            NoteOffset noteOffset = notes[i];
            JsonObject noteObj = new JsonObject();
            noteObj.put("note", noteOffset.getNote().toString());
            // centsOffset is always written, even when it is 0, although parse treats the key as
            // optional.
            noteObj.putInt("centsOffset", noteOffset.getCentsOffset());
            notesArray.put(noteObj);
        }
        obj.put("notes", notesArray);

        return obj;
    }
}
