/*
 * Gathers a preset's bags, separating an optional leading global bag from the bags that end in an
 * instrument generator. After all bags are added, resolveZones must be called with the instrument
 * list. It pairs every preset bag with each zone of its instrument, producing the voice zones that
 * VoiceRenderer iterates. Calling resolveZones again appends the pairs a second time.
 */
package app.audio.soundfont;

import java.util.ArrayList;
import java.util.List;

public class Preset {
    private final List zones = new ArrayList();
    /**
     * Filled only by resolveZones, so it stays empty until that is called.
     */
    private final List voiceZones = new ArrayList();
    String name;
    int bagStart;
    int bank;
    int program;
    int bagEnd;
    private Bag globalZone;

    public Preset(String name, int bank, int program, int bagStart) {
        this.name = name;
        this.bagStart = bagStart;
        this.bank = bank;
        this.program = program;
    }

    private boolean isGlobalZone(Bag bag) {
        // if the last generator is not an instrument, it is the global zone
        Generator lastGenerator = (Generator) bag.getGenerators().get(bag.getGenerators().size() - 1);
        return lastGenerator.type != Generator.GeneratorType.instrument;
    }

    public void addZone(Bag bag) {
        // Empty bags are ignored, which also keeps isGlobalZone from reading index -1.
        if (bag.getGenerators().size() == 0) return;

        if (isGlobalZone(bag)) {
            // Only a bag that arrives before any instrument zone can become the global zone. A
            // later one throws.
            if (zones.size() == 0) {
                globalZone = bag;
            } else {
                // A global zone after other zones is invalid
                throw new RuntimeException("Bad soundfont file - global zone must be first preset zone");
            }
        } else {
            zones.add(bag);
        }
    }

    public void resolveZones(List instruments) {
        for (int i = 0; i < zones.size(); i++) {
            Bag bag = (Bag) zones.get(i);
            // Every bag in zones ends in an instrument generator, so for these bags this is never
            // -1.
            int instrumentNumber = getInstrumentIndex(bag);
            if (instrumentNumber >= 0) {
                Instrument instrument = (Instrument) instruments.get(instrumentNumber);
                List instrumentZones = instrument.getZones();
                for (int z = 0; z < instrumentZones.size(); z++) {
                    Bag instrumentZone = (Bag) instrumentZones.get(z);
                    // Example: two preset bags whose instruments have 3 and 1 zones give 4 voice
                    // zones. Each keeps both global zones, and either of them may be null.
                    voiceZones.add(new Zone(globalZone, bag, instrument.getGlobalZone(), instrumentZone));
                }
            }
        }
    }

    public int getInstrumentIndex(Bag bag) {
        List generators = bag.generators;
        Generator lastGenerator = (Generator) generators.get(generators.size() - 1);
        if (lastGenerator.type == Generator.GeneratorType.instrument) {
            // The amount is a zero-based index into the list passed to resolveZones.
            return lastGenerator.amount;
        } else {
            return -1;
        }
    }

    public List getVoiceZones() {
        return voiceZones;
    }
}
