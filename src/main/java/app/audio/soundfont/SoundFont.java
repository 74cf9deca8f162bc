/*
 * Holds parsed sound font data: the raw lists filled by package code, the presets added through
 * addPreset, and the sample data bytes. VoiceRenderer looks up presets and sample headers by
 * index.
 */
package app.audio.soundfont;

import java.util.ArrayList;
import java.util.List;

public class SoundFont {
    String name;

    List instrumentGenerators;
    List presetGenerators;
    List instruments;
    List instrumentBags;
    List presetBags;
    List generators;
    List sampleHeaders;
    float version;
    long riffSize;
    long infoSize;
    private List presets = new ArrayList();
    private byte[] sampleData;

    public void addPreset(Preset preset) {
        presets.add(preset);
    }

    /**
     * The index must lie between 0 and getLastPresetIndex, or the list throws.
     */
    public Preset getPreset(int index) {
        return (Preset) presets.get(index);
    }

    public Sample getSampleHeader(int index) {
        return (Sample) sampleHeaders.get(index);
    }

    public byte[] getSampleData() {
        return sampleData;
    }

    public int getLastPresetIndex() {
        // Returns -1 when no preset has been added.
        return presets.size() - 1;
    }

    public int getLastSampleHeaderIndex() {
        // sampleHeaders must already be set. An empty list gives -1.
        return sampleHeaders.size() - 1;
    }

    public void setSampleData(byte[] sampleData) {
        this.sampleData = sampleData;
    }
}
