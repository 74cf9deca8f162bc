package app.audio.soundfont;

abstract class ByteUtil {
    static long readUInt32LE(byte[] data, int offset) {
        // Little-endian: the byte at offset is least significant. Each byte is masked with 0xff to
        // stop sign extension, and the top byte is shifted as a long so that it stays unsigned.
        return ((long) (data[offset + 3] & 0xff) << 24) +
                ((data[offset + 2] & 0xff) << 16) +
                ((data[offset + 1] & 0xff) << 8) +
                (data[offset] & 0xff);
    }

    static int readUInt16LE(byte[] data, int offset) {
        return ((data[offset + 1] & 0xff) << 8) +
                (data[offset] & 0xff);
    }

    static void checkTag(String tag, byte[] data, int tagSize) {
        // Decodes the first tagSize bytes from index 0 with the platform default charset.
        if (!tag.equals(new String(data, 0, tagSize))) {
            throw new SoundFontException();
        }
    }
}
