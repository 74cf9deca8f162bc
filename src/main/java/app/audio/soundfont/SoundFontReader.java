/*
 * Parses a sound font RIFF stream strictly in file order: RIFF header, INFO list, the smpl PCM
 * block, then the pdta record chunks. Each step consumes the stream exactly up to the next, so the
 * calls in loadWithOptions must keep their order. Every record chunk goes through readChunk with a
 * converter that builds Preset, Bag, Generator, Instrument or Sample objects into the shared
 * SoundFont. After parsing, the PCM array is handed to the sample headers. linkBags then turns the
 * flat start indices into bag ranges, generator lists, instrument zones and resolved preset zones.
 */
package app.audio.soundfont;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SoundFontReader {


    SoundFont data = new SoundFont();

    static String readName(byte[] buffer) {
        return decodeName(buffer);
    }

    /**
     * Names occupy a fixed 20-byte field and end at the first NUL or at 20 bytes; the bytes are
     * decoded with the platform default charset.
     */
    private static String decodeName(byte[] buffer) {
        int i = 0;
        while (i < 20 && buffer[i] != 0) {
            i++;
        }
        return new String(buffer, 0, i);
    }

    /**
     * The pdta sub-chunks are read in a fixed sequence with no searching, so a file that orders
     * them differently fails at the first tag check. The pmod and imod chunks are skipped whole.
     */
    private void readPdta(InputStream is) throws IOException {
        byte[] buffer = new byte[4];
        is.read(buffer, 0, 4);
        ByteUtil.checkTag("LIST", buffer, 4);
        // The first read discards the pdta list size; the second reads the list type.
        is.read(buffer, 0, 4);
        is.read(buffer, 0, 4);
        ByteUtil.checkTag("pdta", buffer, 4);

        readPresets(is);
        readPresetBags(is);
        skipChunk(is, "pmod");
        readPresetGenerators(is);

        readInstruments(is);
        readInstrumentBags(is);
        skipChunk(is, "imod");
        readInstrumentGenerators(is);

        readSampleHeaders(is);


    }


    private void readInstrumentBags(InputStream is) throws IOException {
        data.instrumentBags = readChunk(is, "ibag", 4, new ChunkConverter() {
            @Override
            public Bag convert(byte[] buf) {
                // Each ibag record is four bytes; only its first 16-bit field, the starting
                // generator index, is kept.
                int index = ByteUtil.readUInt16LE(buf, 0);
                return new Bag(index);
            }
        });
    }

    private void readInstrumentGenerators(InputStream is) throws IOException {
        data.instrumentGenerators = readChunk(is, "igen", 4, new ChunkConverter() {
            @Override
            public Generator convert(byte[] buf) {
                // The 16-bit type indexes into the GeneratorType values, so a type beyond that
                // array throws ArrayIndexOutOfBoundsException. The amount stays unsigned here, and
                // Zone sign-extends it where needed.
                int type = ByteUtil.readUInt16LE(buf, 0);
                int amount = ByteUtil.readUInt16LE(buf, 2);
                return new Generator(Generator.GeneratorType.values()[type], amount);
            }
        });
    }

    private void readInstruments(InputStream is) throws IOException {
        data.instruments = readChunk(is, "inst", 22, new ChunkConverter() {
            @Override
            public Instrument convert(byte[] buf) {
                String name = readName(buf);
                // inst records are 22 bytes: a 20-byte name followed by the index of the
                // instrument's first bag.
                int zoneStart = ByteUtil.readUInt16LE(buf, 20);
                return new Instrument(name, zoneStart);
            }
        });
    }

    private void readPresetBags(InputStream is) throws IOException {
        data.presetBags = readChunk(is, "pbag", 4, new ChunkConverter() {
            @Override
            public Bag convert(byte[] buf) {
                int index = ByteUtil.readUInt16LE(buf, 0);
                return new Bag(index);
            }
        });
    }

    private void readPresetGenerators(InputStream is) throws IOException {
        data.presetGenerators = readChunk(is, "pgen", 4, new ChunkConverter() {
            @Override
            public Generator convert(byte[] buf) {
                int type = ByteUtil.readUInt16LE(buf, 0);
                int amount = ByteUtil.readUInt16LE(buf, 2);
                return new Generator(Generator.GeneratorType.values()[type], amount);
            }
        });
    }

    private void readPresets(InputStream is) throws IOException {
        // phdr records are 38 bytes: a 20-byte name, then program, bank and first-bag index as
        // 16-bit values; the remaining bytes are ignored.
        ArrayList<Preset> presets = readChunk(is, "phdr", 38, new ChunkConverter() {
            @Override
            public Preset convert(byte[] buf) {
                String name = readName(buf);
                int bagStart = ByteUtil.readUInt16LE(buf, 24);
                int program = ByteUtil.readUInt16LE(buf, 20);
                int bank = ByteUtil.readUInt16LE(buf, 22);
                return new Preset(name, bank, program, bagStart);
            }
        });
        for (Preset preset : presets) {
            data.addPreset(preset);
        }
    }

    /**
     * Reads one chunk of fixed-size records. For example, a pbag chunk of length 40 with 4-byte
     * records gives n = 9 and ten records. Because the buffer is reused for every record,
     * converters must copy values out of it and never keep the array.
     */
    private ArrayList readChunk(InputStream is, String tag, int recordSize, ChunkConverter converter) throws IOException {
        byte[] buffer = new byte[recordSize];
        // The tag and length are read into the record buffer, so recordSize must be at least 4.
        is.read(buffer, 0, 4);
        ByteUtil.checkTag(tag, buffer, 4);
        is.read(buffer, 0, 4);
        long chunkLength = ByteUtil.readUInt32LE(buffer, 0);
        int n = (int) (chunkLength / recordSize) - 1;
        ArrayList objects = new ArrayList();
        for (int i = 0; i <= n; i++) {
            readFully(is, buffer, recordSize);
            Object obj = converter.convert(buffer);
            objects.add(obj);
        }
        return objects;
    }

    private interface ChunkConverter<T> {
        T convert(byte[] buffer);
    }

    /**
     * A single read may return fewer bytes than asked, so this loops until length bytes arrive and
     * throws if the stream ends first.
     */
    private static void readFully(InputStream is, byte[] buffer, int length) throws IOException {
        int total = 0;
        while (total < length) {
            int read = is.read(buffer, total, length - total);
            if (read < 0) throw new SoundFontException();
            total += read;
        }
    }

    /**
     * Sizes that are negative or too large for a Java array are rejected before anything is
     * allocated.
     */
    private static byte[] readBytes(InputStream is, long size) throws IOException {
        if (size < 0 || size > Integer.MAX_VALUE - 8) throw new SoundFontException();
        // Data is copied in pieces of at most 64 KiB, so memory grows with the bytes actually
        // received rather than the declared size; 100000 bytes need at least two reads.
        ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.min(size, 65536));
        byte[] chunk = new byte[(int) Math.min(size, 65536)];
        long total = 0;
        while (total < size) {
            int read = is.read(chunk, 0, (int) Math.min(chunk.length, size - total));
            if (read < 0) throw new SoundFontException();
            out.write(chunk, 0, read);
            total += read;
        }
        return out.toByteArray();
    }

    /**
     * shdr records are 46 bytes: a 20-byte name, five 32-bit values (start, end, loop start, loop
     * end, rate), two pitch bytes and a 16-bit value at offset 44.
     */
    private void readSampleHeaders(InputStream is) throws IOException {
        data.sampleHeaders = readChunk(is, "shdr", 46, new ChunkConverter() {
            @Override
            public Sample convert(byte[] buf) {
                String name = readName(buf);
                long start = ByteUtil.readUInt32LE(buf, 20);
                long end = ByteUtil.readUInt32LE(buf, 24);
                long loopStart = ByteUtil.readUInt32LE(buf, 28);
                long loopEnd = ByteUtil.readUInt32LE(buf, 32);
                long sampleRate = ByteUtil.readUInt32LE(buf, 36);
                // Masking with 0xff keeps the pitch byte in 0..255 instead of a negative Java
                // byte.
                int pitch = buf[40] & 0xff;
                int pitchCorrection = buf[41] & 0xff;
                int sampleLink = ByteUtil.readUInt16LE(buf, 44);
                return new Sample(name, start, end, loopStart, loopEnd, sampleRate, pitch, pitchCorrection, sampleLink);
            }
        });
    }

    /**
     * Skips a whole chunk after optionally checking its tag; a null expectedName accepts any tag.
     */
    static void skipChunk(InputStream is, String expectedName) throws IOException {
        byte[] buffer = new byte[4];
        is.read(buffer, 0, 4);
        if (expectedName != null) {
            ByteUtil.checkTag(expectedName, buffer, 4);
        }
        is.read(buffer, 0, 4);
        long chunkLength = ByteUtil.readUInt32LE(buffer, 0);
        long total = 0;
        long read;
        // skip may move fewer bytes than asked or return 0, so this repeats until chunkLength is
        // covered. A shortfall throws instead of leaving the stream misaligned.
        do {
            read = is.skip(chunkLength - total);
            total += read;
        } while (read > 0 && total < chunkLength);
        if (total < chunkLength) throw new SoundFontException();
    }


    /**
     * Every header gets a reference to the same PCM array and finds its own frames through its
     * start and end offsets.
     */
    protected void attachSampleData(SoundFont sf) {
        byte[] pcm = sf.getSampleData();
        for (int i = 0; i < sf.getLastSampleHeaderIndex(); i++) {
            Sample sh = sf.getSampleHeader(i);
            sh.setData(pcm);
        }
    }


    public void load(InputStream is) throws IOException {
       loadWithOptions(is, true);
    }

    /**
     * @param releaseAfterUse whether the sound font drops its reference to the raw sample data once it has been handed to the sample headers
     */
    public void loadWithOptions(InputStream is, boolean releaseAfterUse) throws IOException {
        // Order matters: each reader expects the stream positioned where the previous one stopped,
        // and linkBags needs every pdta list filled.
        readRiffHeader(is);
        readInfo(is);
        readSampleData(is);
        readPdta(is);
        attachSampleData(data);
        // After attachSampleData, the headers still hold the array, so clearing the SoundFont's
        // reference only drops its own copy.
        if (releaseAfterUse)
            data.setSampleData(null);
        linkBags();
    }

    public SoundFont getData() {
        return data;
    }

    /**
     * Turns each record's start index into a range ending at the next record's start. The final
     * record of each list only marks an end, so it gets no range or contents of its own. For
     * example, preset bags starting at 0, 2 and 5 give the first bag generators 0 and 1 and the
     * second bag generators 2, 3 and 4.
     */
    void linkBags() {
        Preset preset;
        Preset prevpreset;
        Bag curbag;
        Bag prevbag;
        Instrument instrument;
        Instrument previnstrument;

        prevpreset = null;
        // Preset bag ranges are set here, before the zones that use them are gathered.
        for (int i = 0; i <= data.getLastPresetIndex(); i++) {
            preset = data.getPreset(i);
            if (prevpreset != null)
                prevpreset.bagEnd = preset.bagStart;
            prevpreset = preset;
        }

        prevbag = null;
        // The generator list of each bag is filled from the preset generators in that bag's range.
        for (Bag bag : (List<Bag>) data.presetBags) {
            curbag = bag;
            if (prevbag != null) {
                prevbag.end = curbag.start;
                for (int i = prevbag.getStart(); i < prevbag.getEnd(); i++) {
                    prevbag.generators.add((Generator) data.presetGenerators.get(i));
                }
            }
            prevbag = curbag;
        }

        // Each preset collects the Bag objects in its bag range as zones.
        for (int i = 0; i < data.getLastPresetIndex(); i++) {
            preset = data.getPreset(i);
            for (int j = preset.bagStart; j < preset.bagEnd; j++) {
                preset.addZone((Bag) data.presetBags.get(j));
            }
        }

        prevbag = null;
        // Instrument bags are linked the same way against the instrument generators.
        for (Bag bag : (List<Bag>) data.instrumentBags) {
            curbag = bag;
            if (prevbag != null) {
                prevbag.end = curbag.start;
                for (int i = prevbag.getStart(); i < prevbag.getEnd(); i++) {
                    prevbag.generators.add((Generator) data.instrumentGenerators.get(i));
                }
            }
            prevbag = curbag;
        }

        previnstrument = null;
        // An instrument's zones run from its own zoneStart to the next instrument's zoneStart.
        for (Instrument inst : (List<Instrument>) data.instruments) {
            instrument = inst;
            if (previnstrument != null) {
                previnstrument.zoneEnd = instrument.getZoneStart();
                for (int i = previnstrument.getZoneStart(); i < previnstrument.zoneEnd; i++) {
                    previnstrument.addZone((Bag) data.instrumentBags.get(i));
                }
            }
            previnstrument = instrument;
        }

        // Must run last, because resolving reads the preset zones, the instrument zones and their
        // generator lists built above.
        for (int i = 0; i <= data.getLastPresetIndex(); i++) {
            data.getPreset(i).resolveZones(data.instruments);
        }

    }


    void readRiffHeader(InputStream is) throws IOException {
        byte[] buffer = new byte[4];
        is.read(buffer, 0, 4);
        ByteUtil.checkTag("RIFF", buffer, 4);
        // name receives the four tag bytes just checked.
        data.name = new String(buffer, 0, 4);
        is.read(buffer, 0, 4);
        data.riffSize = ByteUtil.readUInt32LE(buffer, 0);
        is.read(buffer, 0, 4);
        ByteUtil.checkTag("sfbk", buffer, 4);
    }

    /**
     * infoSize counts the bytes after the LIST size field, starting with the INFO type.
     */
    void readInfo(InputStream is) throws IOException {
        byte[] buffer = new byte[4];
        is.read(buffer, 0, 4);
        ByteUtil.checkTag("LIST", buffer, 4);
        is.read(buffer, 0, 4);
        data.infoSize = ByteUtil.readUInt32LE(buffer, 0);
        is.read(buffer, 0, 4);
        ByteUtil.checkTag("INFO", buffer, 4);
        is.read(buffer, 0, 4);
        ByteUtil.checkTag("ifil", buffer, 4);
        is.read(buffer, 0, 4);
        // The first read discards the ifil chunk size; the second reads major and minor version as
        // 16-bit values.
        is.read(buffer, 0, 4);
        int major = ByteUtil.readUInt16LE(buffer, 0);
        int minor = ByteUtil.readUInt16LE(buffer, 2);
        // A major version of 2 and minor of 1 give 2.1. The skip that follows subtracts the 16
        // bytes already consumed: INFO, ifil, its size and its four data bytes.
        data.version = major + minor / 10.0f;

        // skip other info fields
        readBytes(is, data.infoSize - 16);
    }

    /**
     * Reads the sdta list and the whole smpl chunk into memory; the sdta list size is read but not
     * used.
     */
    void readSampleData(InputStream is) throws IOException {
        byte[] buffer = new byte[4];
        is.read(buffer, 0, 4);
        ByteUtil.checkTag("LIST", buffer, 4);
        is.read(buffer, 0, 4);
        is.read(buffer, 0, 4);
        ByteUtil.checkTag("sdta", buffer, 4);
        is.read(buffer, 0, 4);
        ByteUtil.checkTag("smpl", buffer, 4);
        is.read(buffer, 0, 4);
        long size = ByteUtil.readUInt32LE(buffer, 0);
        // The buffer variable is reassigned to hold the PCM block returned by readBytes.
        buffer = readBytes(is, size);
        data.setSampleData(buffer);
    }
}
