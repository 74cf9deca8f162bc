/*
 * Decodes little-endian signed 16-bit PCM byte pairs into floats or doubles scaled by 1/32768,
 * giving values from -1 up to just under 1.
 */
package music.audio;

public abstract class PcmCodec {

    /**
     * Little-endian, low byte first. The sign of high carries through the
     * shift, giving -32768 to 32767.
     */
    static float toSignedShortFloat(byte low, byte high) {
        int intVal = low & 0xFF;
        intVal += high << 8;
        if (intVal < 0x8000) {
            return intVal;
        } else {
            return intVal - 65536;
        }
    }

    public static float decodeSampleFloat(byte low, byte high) {
        // Example: low 0x00 with high 0x40 is 16384, giving 0.5; low 0xFF with high 0xFF is -1,
        // giving about -0.00003.
        return toSignedShortFloat(low, high) / (float) 0x8000;
    }

    static double toSignedShortDouble(byte low, byte high) {
        int intVal = low & 0xFF;
        intVal += high << 8;
        if (intVal < 0x8000) {
            return intVal;
        } else {
            return intVal - 65536.0;
        }
    }

    static double decodeSampleDouble(byte low, byte high) {
        return toSignedShortDouble(low, high) / (double) 0x8000;
    }

    public static void decodeInto(double[] result, byte[] buffer,
                                  int bytesInBuffer) {
        // The output array must hold exactly one value per byte pair, or a RuntimeException is
        // thrown. An odd trailing byte is ignored.
        if (result.length != bytesInBuffer / 2) {
            throw new RuntimeException("Invalid output array length");
        }
        for (int i = 0; i < bytesInBuffer / 2; i++) {
            result[i] = decodeSampleDouble(buffer[2 * i], buffer[2 * i + 1]);
        }
    }
}
