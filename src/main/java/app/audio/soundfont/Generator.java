/*
 * Holds one generator, which pairs a kind from a fixed, ordered enum with a raw integer amount.
 * Instrument and Preset read the type of a bag's last generator to tell a global zone from a
 * sample or instrument zone. Preset also reads the amount of an instrument generator as an index
 * into the instrument list.
 */
package app.audio.soundfont;

public class Generator {
    /**
     * Instrument and Preset compare this by identity with sampleID and instrument to decide
     * whether a bag is a global zone.
     */
    public GeneratorType type;
    /**
     * A raw integer with no unit applied here. When type is instrument, Preset uses it as a
     * zero-based index into the instrument list.
     */
    public int amount;

    public Generator(GeneratorType type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    /**
     * Declaration order fixes each constant's ordinal, which matches the number in its trailing
     * comment. Inserting, removing or reordering a constant shifts every later ordinal, so
     * placeholder constants such as unused1 and reserved1 keep the numbering without gaps.
     */
    public enum GeneratorType {   // This is the type of a generator
        // number,                Generator
        startAddrsOffset,         // 0
        endAddrsOffset,           // 1
        startloopAddrsOffset,     // 2
        endloopAddrsOffset,       // 3
        startAddrsCoarseOffset,   // 4
        modLfoToPitch,            // 5
        vibLfoToPitch,            // 6
        modEnvToPitch,            // 7
        initialFilterFc,          // 8
        initialFilterQ,           // 9
        modLfoToFilterFc,         //10
        modEnvToFilterFc,         //11
        endAddrsCoarseOffset,     //12
        modLfoToVolume,           //13
        unused1,                  //14
        chorusEffectsSend,        //15
        reverbEffectsSend,        //16
        pan,                      //17
        unused2,                  //18
        unused3,                  //19
        unused4,                  //20
        delayModLFO,              //21
        freqModLFO,               //22
        delayVibLFO,              //23
        freqVibLFO,               //24
        delayModEnv,              //25
        attackModEnv,             //26
        holdModEnv,               //27
        decayModEnv,              //28
        sustainModEnv,            //29
        releaseModEnv,            //30
        keynumToModEnvHold,       //31
        keynumToModEnvDecay,      //32
        delayVolEnv,              //33
        attackVolEnv,             //34
        holdVolEnv,               //35
        decayVolEnv,              //36
        sustainVolEnv,            //37
        releaseVolEnv,            //38
        keynumToVolEnvHold,       //39
        keynumToVolEnvDecay,      //40
        /**
         * Preset looks for this type as the last generator of a non-global preset zone.
         */
        instrument,               //41
        reserved1,                //42
        keyRange,                 //43
        velRange,                 //44
        startloopAddrsCoarseOffset,//45
        keynum,                   //46
        velocity,                 //47
        initialAttenuation,       //48
        reserved2,                //49
        endloopAddrsCoarseOffset, //50
        coarseTune,               //51
        fineTune,                 //52
        /**
         * Instrument looks for this type as the last generator of a non-global instrument zone.
         */
        sampleID,                 //53
        sampleModes,              //54
        reserved3,                //55
        scaleTuning,              //56
        exclusiveClass,           //57
        overridingRootKey,        //58
        unused5,                  //59
        /**
         * This is the last constant, so its ordinal of 60 is the highest in the enum.
         */
        endOper,                  //60
    }
}
