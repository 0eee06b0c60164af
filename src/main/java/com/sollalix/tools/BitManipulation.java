/*
 * Converts between byte arrays and int, short, char and long values in either byte order. When the
 * bigEndian flag is true, the most significant byte goes at the lowest offset. getLong and putLong
 * are built from the int routines applied to two four-byte halves.
 */
package com.sollalix.tools;

public final class BitManipulation {

    private BitManipulation() {}

    public final static int getInt(byte[] barray, int offset, boolean bigEndian) {
        int first = barray[offset++];
        int second = barray[offset++];
        int third = barray[offset++];
        int fourth = barray[offset];

        // The first byte's sign bits are shifted out by << 24 and the other bytes are masked, so
        // bytes 12 34 56 78 give 0x12345678 big-endian and 0x78563412 little-endian.
        if (bigEndian)
            return first << 24 | (second & 0xff) << 16 | (third & 0xff) << 8 | fourth & 0xff;
        else
            return fourth << 24 | (third & 0xff) << 16 | (second & 0xff) << 8 | first & 0xff;
    }

    public static short getShort(byte[] barray, int offset, boolean bigEndian) {
        int first = barray[offset++];
        int second = barray[offset];

        if (bigEndian)
            return (short) ((first & 0xff) << 8 | second & 0xff);
        else
            return (short) (second << 8 | first & 0xff);

    }

    public static char getChar(byte[] barray, int offset, boolean bigEndian) {
        // The cast reinterprets the signed short as an unsigned char, so bytes FF FF give 0xFFFF
        // rather than -1.
        return (char) getShort(barray, offset, bigEndian);
    }

    public final static long getLong(byte[] barray, int offset, boolean bigEndian) {
        int first = getInt(barray, offset, bigEndian);
        int second = getInt(barray, offset + 4, bigEndian);

        // The low half is masked to stop its sign extension from overwriting the high 32 bits.
        if (bigEndian)
            return ((long) first << 32) | (second & 0xffffffffL);
        else
            return ((long) second << 32) | (first & 0xffffffffL);
    }

    public static final void putShort(byte[] barray, int offset, boolean bigEndian, short value) {
        int one = value;

        int two = value >>> 8;

        if (bigEndian) {
            // Casting to byte keeps only the low eight bits of each shifted value.
            barray[offset] = (byte) two;
            barray[++offset] = (byte) one;
        } else {
            barray[offset] = (byte) one;
            barray[++offset] = (byte) two;
        }
    }

    public final static void putInt(byte[] barray, int offset, boolean isBigEndian, int val) {
        int one = val;

        int two = val >>> 8;

        int three = val >>> 16;

        int four = val >>> 24;

        if (isBigEndian) {
            barray[offset] = (byte) four;
            barray[++offset] = (byte) three;
            barray[++offset] = (byte) two;
            barray[++offset] = (byte) one;
        } else {
            barray[offset] = (byte) one;
            barray[++offset] = (byte) two;
            barray[++offset] = (byte) three;
            barray[++offset] = (byte) four;
        }
    }

    public static final void putLong(byte[] barray, int offset, boolean isBigEndian, long value) {
        int first = (int) (value >>> 32);
        int second = (int) value;

        // Writes the high word first when big-endian and the low word first otherwise.
        putInt(barray, offset, isBigEndian, isBigEndian ? first : second);
        putInt(barray, offset + 4, isBigEndian, isBigEndian ? second : first);
    }

}
