/*
 * Maps tunings to the names shown in the UI. Ids listed in a fixed table get a localized string
 * resource, and any other tuning keeps its own name. getDisplayName adds a suffix when the tuning
 * has DEFAULT_ID or a transposition other than MIDDLE_C. The suffix is built from the
 * custom_tuning_format string and the transposition's note name. The table is filled once in the
 * constructor from the given Context, so the strings are in that context's language at
 * construction time.
 */
package com.gartetec.tuner.ui;

import tuner2.Tuning;

import music.theory.NoteNames;

import music.audio.Pitch;

import android.content.Context;

import com.gartetec.tuner.R;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class TuningNames {

    /**
     * This id is also in the table, so it gets a localized base name and always gets the
     * transposition suffix.
     */
    private static final UUID DEFAULT_ID =
            UUID.fromString("29d92123-89b0-4c6b-9457-dfe51fe475b2");
    private final String unknownName;
    private Map<UUID, String> namesByUuid;

    TuningNames(Context context) {
        namesByUuid = new HashMap<>();
        // Used later as a String.format pattern, with the note name as its only argument.
        unknownName = context.getString(R.string.custom_tuning_format);
        putName(context, "85c9b5ad-58a9-4ae4-8353-ed4cbeb55eae", R.string.tuning_name_other);

        putName(context, "56c2a13d-b43c-4d78-87ad-446198ba2537", R.string.tuning_name_470);
        putName(context, "1a9588ee-d739-4133-a852-d0e03e79a9ba", R.string.tuning_name_464);
        putName(context, "5c64de45-3a28-4c4c-8a46-b2a783a574a9", R.string.tuning_name_440);
        putName(context, "56030a6d-504d-4948-89c4-1a5186047a30", R.string.tuning_name_435);

        putName(context, "eefb86d0-aaa5-4f3f-aafb-a65a8d7c4891", R.string.tuning_name_428);

        putName(context, "80068ac9-0104-4311-8b46-d6cc2634cafe", R.string.tuning_name_radios);
        putName(context, "4c8625d8-813f-4ec7-9427-ae42e777ad09", R.string.tuning_name_ping_pong);
        putName(context, "99779976-22d7-48ee-99b4-e06b015c42d7", R.string.tuning_name_pipes);

        putName(context, "d14f3b6c-98bc-43e0-9bfd-c1c94741b85e",
                R.string.tuning_name_bar_session);
        putName(context, "eb40f8e2-0dcb-4327-a9dc-72042723b45f",
                R.string.tuning_name_stuffed);
        putName(context, "92f60575-5491-4409-ab22-c916d903096c",
                R.string.tuning_name_pet_mondrian);

        putName(context, "788e3873-2f2a-43d9-85ad-ae3b50773ec1",
                R.string.tuning_name_no_1);
        putName(context, "f5188217-2656-4f9d-9215-bb19c6004b20",
                R.string.tuning_name_5_degree);
        putName(context, "4ff5e385-04ff-45dc-999f-a4fad76c0f7b",
                R.string.tuning_name_old_weeping_willow);
        putName(context, "4adf99ff-9975-4197-b76b-11f293afe754",
                R.string.tuning_name_garage_session);

        putName(context, "28ec69e6-1059-403b-adaa-66cd8222ca11",
                R.string.tuning_name_28ec69e6);
        putName(context, "bb1fefcd-d427-4bbd-990a-aaa0efa0174b",
                R.string.tuning_name_bb1fefcd);
        putName(context, "3441acde-8405-471d-befe-536f4cdab021",
                R.string.tuning_name_3441acde);
        putName(context, "57520e9f-817f-4c9e-b0d3-a7b67e289df4",
                R.string.tuning_name_57520e9f);

        putName(
                context, "d0c75e2d-3ffd-4c7e-ba17-50293c0c61d0",
                R.string.tuning_name_d0c75e2d);
        putName(
                context, "c190714c-16ef-42c6-8c78-2b892926886a",
                R.string.tuning_name_c190714c);

        // Several ids share one string, so different tunings can show the same base name. The
        // DEFAULT_ID one is still told apart by its suffix.
        putName(context, "dbe53aa4-280c-4cfc-9f7d-84f9e3b1ca87",
                R.string.tuning_name_equal_temperament);
        putName(context, "29d92123-89b0-4c6b-9457-dfe51fe475b2",
                R.string.tuning_name_equal_temperament);
        putName(context, "84709b0d-9b9d-48b1-9cbc-85088a259bd1",
                R.string.tuning_name_equal_temperament);
        putName(context, "152aa13a-411d-4c4f-b784-7f97eb794a66",
                R.string.tuning_name_equal_temperament);
    }

    private void putName(Context context, String uuid, int string) {
        // A repeated id would overwrite the earlier entry, because HashMap.put replaces the old
        // value.
        namesByUuid.put(UUID.fromString(uuid), context.getString(string));
    }

    private boolean needsDetail(Tuning tuning) {
        // The suffix is needed for the default id, or for any tuning whose transposition differs
        // from MIDDLE_C.
        return tuning.getId().equals(DEFAULT_ID)
                || !tuning.getTransposition().equals(Pitch.MIDDLE_C);
    }

    String getName(Tuning tuning) {
        UUID uuid = tuning.getId();
        // A table entry takes priority over the tuning's own name.
        if (namesByUuid.containsKey(uuid)) {
            return namesByUuid.get(uuid);
        }
        return tuning.getName();
    }

    String getDisplayName(Tuning tuning) {
        String baseName = getName(tuning);
        if (!needsDetail(tuning)) {
            return baseName;
        }
        String noteName =
                NoteNames.getInstance()
                        .noteName(tuning.getTransposition())
                        .name;
        // Given base name B and note name N, the result is "B - " followed by custom_tuning_format
        // with N filled in.
        return String.format(
                "%s - %s", baseName, String.format(unknownName, noteName));
    }
}
