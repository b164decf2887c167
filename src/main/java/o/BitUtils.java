package o;

/**
 * Bit level helpers for the record parser. Bits are kept most significant first.
 */
public final class BitUtils {

    /**
     * Fills data with the bytes of the hex text, two characters a byte.
     */
    public static void fillFromHex(byte[] data, String hex) {
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
    }

    public static boolean[] toBits(byte[] data) {
        boolean[] bits = new boolean[data.length * 8];
        for (int i = 0; i < bits.length; i++) {
            bits[i] = ((data[i / 8] >> (7 - i % 8)) & 1) == 1;
        }
        return bits;
    }

    public static byte[] toBytes(boolean[] bits) {
        byte[] data = new byte[(bits.length + 7) / 8];
        for (int i = 0; i < bits.length; i++) {
            if (bits[i]) {
                data[i / 8] |= (byte) (0x80 >> (i % 8));
            }
        }
        return data;
    }

    /**
     * Copies length bits from start into the right end of buffer, so that the buffer read as a
     * number gives their value.
     */
    public static void copyBits(boolean[] source, boolean[] buffer, int start, int length) {
        System.arraycopy(source, start, buffer, buffer.length - length, length);
    }

    /**
     * Big-endian value of length bytes from offset.
     */
    public static long bytesToLong(byte[] data, int offset, int length) {
        long value = 0;
        for (int i = offset; i < offset + length; i++) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    /**
     * The upper bitCount bits of value, as a number; 0 bits give 0.
     */
    public static int takeUpperBits(int value, int bitCount) {
        return (value >>> (32 - bitCount)) & (-bitCount >> 31);
    }
}
