/*
 * Computes the effective settings of one zone from a preset zone, an instrument zone and their
 * optional global zones. At each level, local generators override global ones of the same type.
 * Instrument values are applied first as absolute values. Preset values come second and, for most
 * numeric types, add to them; sample choice, root key, exclusive class and loop mode are replaced
 * instead, and key and velocity ranges are narrowed. inRange then tests a key and velocity against
 * the narrowed ranges.
 */
package app.audio.soundfont;

import app.audio.soundfont.Generator.GeneratorType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Zone {

    static class EnvelopeParams {
        /**
         * Integer.MIN_VALUE marks an envelope time that no generator has set.
         */
        int delay = Integer.MIN_VALUE;

        int attack = Integer.MIN_VALUE;

        int hold = Integer.MIN_VALUE;

        int decay = Integer.MIN_VALUE;

        int release = Integer.MIN_VALUE;

        int sustain = 0;
    }

    public Zone(Bag presetGlobal, Bag presetZone, Bag instrumentGlobal, Bag instrumentZone) {


        // The instrument must be applied before the preset, because preset values add to what the
        // instrument leaves.
        List<Generator> instrumentGenerators = mergeGenerators(instrumentGlobal, instrumentZone);
        applyGenerators(instrumentGenerators, false);
        List<Generator> presetGenerators = mergeGenerators(presetGlobal, presetZone);
        applyGenerators(presetGenerators, true);


    }

    int sampleId = -1;


    VoiceRenderer.VoiceSink.LoopMode loopMode = VoiceRenderer.VoiceSink.LoopMode.no_loop;


    int keyMin = 0;

    int keyMax = 127;

    int velMin = 0;
    int velMax = 127;

    int startLoopOffset = 0;
    int endLoopOffset = 0;
    int fineTune = 0;
    int overridingRootKey = -1;
    int scaleTuning = 100;
    int coarseTune = 0;
    float attenuation = 0.0f;
    EnvelopeParams volumeEnvelope = new EnvelopeParams();

    EnvelopeParams modulationEnvelope = new EnvelopeParams();
    int filterQ = 0;
    int filterFc = 13500;

    int modEnvToFilterFc = 0;
    int exclusiveClass;

    /**
     * With relative false, the old value is multiplied by 0 and replaced; with true, it is added
     * to. For example, an instrument coarseTune of 12 and a preset coarseTune of -12 give 0.
     */
    private void applyGenerators(List<Generator> gens, boolean relative) {
        for (int i = 0; i < gens.size(); i++) {
            Generator gen = gens.get(i);

            GeneratorType type = gen.type;
            if (type == GeneratorType.sampleID) {
                sampleId = gen.amount;
            } else if (type == GeneratorType.overridingRootKey) {
                overridingRootKey = gen.amount;
            } else if (type == GeneratorType.coarseTune) {
                coarseTune = AudioMath.toSignedShort(gen.amount) + coarseTune * (relative ? 1 : 0);
            } else if (type == GeneratorType.fineTune) {
                fineTune = AudioMath.toSignedShort(gen.amount) + fineTune * (relative ? 1 : 0);
            } else if (type == GeneratorType.sampleModes)
                switch (gen.amount & 0x3) {
                    case 0:
                    case 2:
                        //unsupported; assume no loop
                        loopMode = VoiceRenderer.VoiceSink.LoopMode.no_loop;
                        break;
                    case 1:
                        loopMode = VoiceRenderer.VoiceSink.LoopMode.loop_normal;
                        break;
                    case 3:
                        loopMode = VoiceRenderer.VoiceSink.LoopMode.loop_and_release;
                        break;
                }
            else if (type == GeneratorType.scaleTuning) {
                scaleTuning = AudioMath.toSignedShort(gen.amount) + scaleTuning * (relative ? 1 : 0);
            } else if (type == GeneratorType.startloopAddrsOffset) {
                startLoopOffset = AudioMath.toSignedShort(gen.amount) + startLoopOffset * (relative ? 1 : 0);
            } else if (type == GeneratorType.endloopAddrsOffset) {
                endLoopOffset = AudioMath.toSignedShort(gen.amount) + endLoopOffset * (relative ? 1 : 0);
            } else if (type == GeneratorType.delayVolEnv) {
                // In relative mode, an unset instrument time counts as -12000, so a preset value
                // of 1200 gives -10800.
                volumeEnvelope.delay = (AudioMath.toSignedShort(gen.amount) + timecents(volumeEnvelope.delay) * (relative ? 1 : 0));
            } else if (type == GeneratorType.attackVolEnv) {
                volumeEnvelope.attack = (AudioMath.toSignedShort(gen.amount) + timecents(volumeEnvelope.attack) * (relative ? 1 : 0));
            } else if (type == GeneratorType.holdVolEnv) {
                volumeEnvelope.hold = (AudioMath.toSignedShort(gen.amount) + timecents(volumeEnvelope.hold) * (relative ? 1 : 0));
            } else if (type == GeneratorType.decayVolEnv) {
                volumeEnvelope.decay = (AudioMath.toSignedShort(gen.amount) + timecents(volumeEnvelope.decay) * (relative ? 1 : 0));
            } else if (type == GeneratorType.sustainVolEnv) {
                volumeEnvelope.sustain = (AudioMath.toSignedShort(gen.amount) + volumeEnvelope.sustain * (relative ? 1 : 0));
            } else if (type == GeneratorType.initialAttenuation) {
                attenuation = (AudioMath.toSignedShort(gen.amount) + (relative ? 1 : 0) * attenuation);
            } else if (type == GeneratorType.initialFilterQ) {
                filterQ = (AudioMath.toSignedShort(gen.amount) + filterQ * (relative ? 1 : 0));
            } else if (type == GeneratorType.initialFilterFc) {
                filterFc = (AudioMath.toSignedShort(gen.amount) + filterFc * (relative ? 1 : 0));
            } else if (type == GeneratorType.modEnvToFilterFc) {
                modEnvToFilterFc = (AudioMath.toSignedShort(gen.amount) + modEnvToFilterFc * (relative ? 1 : 0));
            } else if (type == GeneratorType.delayModEnv) {
                modulationEnvelope.delay = (AudioMath.toSignedShort(gen.amount) + timecents(modulationEnvelope.delay) * (relative ? 1 : 0));
            } else if (type == GeneratorType.attackModEnv) {
                modulationEnvelope.attack = (AudioMath.toSignedShort(gen.amount) + timecents(modulationEnvelope.attack) * (relative ? 1 : 0));
            } else if (type == GeneratorType.holdModEnv) {
                modulationEnvelope.hold = (AudioMath.toSignedShort(gen.amount) + timecents(modulationEnvelope.hold) * (relative ? 1 : 0));
            } else if (type == GeneratorType.decayModEnv) {
                modulationEnvelope.decay = (AudioMath.toSignedShort(gen.amount) + timecents(modulationEnvelope.decay) * (relative ? 1 : 0));
            } else if (type == GeneratorType.sustainModEnv) {
                modulationEnvelope.sustain = (AudioMath.toSignedShort(gen.amount) + modulationEnvelope.sustain * (relative ? 1 : 0));
            } else if (type == GeneratorType.exclusiveClass) {
                exclusiveClass = gen.amount;
            } else if (type == GeneratorType.keyRange) {
                // The high byte is the upper bound and the low byte the lower. Each range only
                // narrows, so instrument keys 36..72 and preset keys 48..96 give 48..72.
                keyMax = Math.min(keyMax, (gen.amount & 0xff00) >> 8);
                keyMin = Math.max(keyMin, gen.amount & 0xff);
            } else if (type == GeneratorType.velRange) {
                velMax = Math.min(velMax, (gen.amount & 0xff00) >> 8);
                velMin = Math.max(velMin, gen.amount & 0xff);
            } else if (type == GeneratorType.pan) {
                // Amounts are in thousandths, so 500 gives 0.5, which Voice.setPan treats as fully
                // right.
                pan = AudioMath.toSignedShort(gen.amount) * 0.001f + ((relative ? 1 : 0) * pan);
            }
        }
    }

    public double pan = 0.0;

    // An envelope time that the instrument leaves unset counts as the SF2 default of -12000
    // timecents when a preset zone adds to it.
    private static int timecents(int value) {
        return value == Integer.MIN_VALUE ? -12000 : value;
    }


    /**
     * The result lists global generators whose type the local zone lacks, then all local ones. A
     * global list of pan and attack with a local list of pan gives the global attack followed by
     * the local pan. Without a global zone, the local list object itself is returned.
     */
    private List mergeGenerators(Bag global, Bag local) {
        if (global == null) {
            return local.generators;
        }
        List gens = new ArrayList();
        Set ignore = new HashSet();
        for (Generator gen : (List<Generator>) local.generators) {
            ignore.add(gen.type);
        }
        for (Generator gen : (List<Generator>) global.generators) {
            GeneratorType type = gen.type;
            if (!ignore.contains(type)) {
                gens.add(gen);
            }
        }
        gens.addAll(local.generators);
        return gens;
    }

    public boolean inRange(int key, int velocity) {
        // Both bounds are inclusive.
        return key >= keyMin && key <= keyMax
                && velocity >= velMin && velocity <= velMax;
    }

}
