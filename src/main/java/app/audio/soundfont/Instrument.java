/*
 * Collects one instrument's bags in the order they are added, setting aside an optional global
 * bag. A global bag is accepted only before any other zone, so addZone must be called in file
 * order. Preset.resolveZones later reads both the global zone and the zone list.
 */
package app.audio.soundfont;

import java.util.ArrayList;
import java.util.List;

public class Instrument {
    /**
     * The index of the first bag, given at construction. zoneEnd is package-visible and is not set
     * in this class.
     */
    private int zoneStart;
    int zoneEnd;
    private String name;
    private List zones = new ArrayList();
    private Bag globalZone = null;

    public Instrument(String name, int zoneStart) {
        this.name = name;
        this.zoneStart = zoneStart;
    }

    /**
     * Precondition: the bag has at least one generator. addZone checks this before calling.
     */
    private boolean isGlobalZone(Bag bag) {
        // if the last generator is not a sampleID, it is the global zone
        Generator lastGenerator = (Generator) bag.getGenerators().get(bag.getGenerators().size() - 1);
        return lastGenerator.type != Generator.GeneratorType.sampleID;
    }

    public void addZone(Bag bag) {
        // Bags with no generators are dropped without error, which also keeps isGlobalZone from
        // reading index -1.
        if (bag.getGenerators().isEmpty()) return;

        if (isGlobalZone(bag)) {
            // A global bag that arrives first is kept, but one that arrives after a sample zone
            // throws. A second global bag that arrives before any sample zone replaces the first.
            if (zones.size() == 0) {
                globalZone = bag;
            } else {
                // A global zone after other zones is invalid
                throw new RuntimeException("Bad soundfont file - global zone must be first instrument zone");
            }
        } else {
            zones.add(bag);
        }
    }

    public int getZoneStart() {
        return zoneStart;
    }

    public Bag getGlobalZone() {
        return globalZone;
    }

    public List getZones() {
        return zones;
    }
}
