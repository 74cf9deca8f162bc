/*
 * Defines the seven natural note letters, each with a diatonic index from 0 to 6 and a semitone
 * offset above C. They can be looked up by letter, by index, or by any of the twelve semitones.
 * The tables are built once in the static block and wrapped as unmodifiable maps. A semitone
 * between two naturals maps to the natural below it, so a pitch spelled from a semitone always
 * comes out sharp. stepBetween moves a letter by the diatonic distance between two other letters.
 */
package music.audio;

import java.util.Collections;

import java.util.HashMap;
import java.util.Map;

public class NoteName {
    private static final Map BY_LETTER;
    private static final Map BY_DIATONIC_INDEX;
    private static final Map BY_SEMITONE;

    private final String letter;
    private final int semitone;
    private final int diatonicIndex;

    private static void register(Map letterMap, Map diatonicMap,
                                 NoteName noteName) {
        // The keys are the letter string and the boxed diatonic index; the semitone table is
        // filled separately.
        letterMap.put(noteName.toString(), noteName);
        diatonicMap.put(noteName.getDiatonicIndex(), noteName);
    }

    static {
        Map letterMap = new HashMap();
        Map diatonicMap = new HashMap();
        register(letterMap, diatonicMap, new NoteName("C", 0, 0));
        register(letterMap, diatonicMap, new NoteName("D", 1, 2));
        register(letterMap, diatonicMap, new NoteName("E", 2, 4));
        register(letterMap, diatonicMap, new NoteName("F", 3, 5));
        register(letterMap, diatonicMap, new NoteName("G", 4, 7));
        register(letterMap, diatonicMap, new NoteName("A", 5, 9));
        register(letterMap, diatonicMap, new NoteName("B", 6, 11));
        // BY_LETTER must be set before registerSemitone runs, because each semitone entry is found
        // through ofLetter.
        BY_LETTER = Collections.unmodifiableMap(letterMap);
        BY_DIATONIC_INDEX = Collections.unmodifiableMap(diatonicMap);

        Map semitoneMap = new HashMap();
        registerSemitone(semitoneMap, 0, "C");
        registerSemitone(semitoneMap, 1, "C");
        registerSemitone(semitoneMap, 2, "D");
        registerSemitone(semitoneMap, 3, "D");
        registerSemitone(semitoneMap, 4, "E");
        registerSemitone(semitoneMap, 5, "F");
        registerSemitone(semitoneMap, 6, "F");
        registerSemitone(semitoneMap, 7, "G");
        registerSemitone(semitoneMap, 8, "G");
        registerSemitone(semitoneMap, 9, "A");
        registerSemitone(semitoneMap, 10, "A");
        registerSemitone(semitoneMap, 11, "B");
        BY_SEMITONE = Collections.unmodifiableMap(semitoneMap);
    }

    NoteName(String letter, int diatonicIndex, int semitone) {
        this.diatonicIndex = diatonicIndex;
        this.semitone = semitone;
        this.letter = letter;
    }

    private static void registerSemitone(Map semitoneMap, int semitone,
                                         String letterStr) {
        semitoneMap.put(semitone, NoteName.ofLetter(letterStr));
    }

    /**
     * Only 0 to 11 are keys; any other value gives null.
     */
    static NoteName ofSemitone(int semitone) {
        return (NoteName) BY_SEMITONE.get(semitone);
    }

    /**
     * Keys are the capital letters C, D, E, F, G, A and B; anything else gives null.
     */
    static NoteName ofLetter(String letter) {
        return (NoteName) BY_LETTER.get(letter);
    }

    public int getDiatonicIndex() {
        return diatonicIndex;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        NoteName other = (NoteName) obj;
        if (diatonicIndex != other.diatonicIndex)
            return false;
        if (letter == null) {
            if (other.letter != null)
                return false;
        } else if (!letter.equals(other.letter))
            return false;
        if (semitone != other.semitone)
            return false;
        return true;
    }

    public int getSemitone() {
        return semitone;
    }

    public NoteName stepBetween(NoteName from, NoteName to) {
        // Adding 7 keeps a negative difference positive before the modulo, so going from E to C is
        // (7 + 0 - 2) % 7 = 5 steps. The steps are then applied to this letter: A stepped as from
        // C to E becomes (5 + 2) % 7 = 0, which is C.
        int steps = (7 + (to.diatonicIndex - from.diatonicIndex)) % 7;
        return (NoteName) BY_DIATONIC_INDEX
                .get((diatonicIndex + steps) % 7);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + diatonicIndex;
        result = prime * result + ((letter == null) ? 0 : letter.hashCode());
        result = prime * result + semitone;
        return result;
    }

    @Override
    public String toString() {
        return letter;
    }

}
