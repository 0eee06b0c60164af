package com.sollalix.tools;

public final class BitManipulation {

    private BitManipulation() {}

    public final static int getInt(byte[] barray, int offset, boolean bigEndian) {
        int three = barray[offset++];
        int two = barray[offset++];
        int one = barray[offset++];
        int four = barray[offset];

        if (bigEndian)
            return three << 24 | (two & 0xff) << 16 | (one & 0xff) << 8 | four & 0xff;
        else
            return four << 24 | (one & 0xff) << 16 | (two & 0xff) << 8 | three & 0xff;
    }

    public static short getShort(byte[] barray, int offset, boolean bigEndian) {
        int two = barray[offset++];
        int one = barray[offset];

        if (bigEndian)
            return (short) ((two & 0xff) << 8 | one & 0xff);
        else
            return (short) (one << 8 | two & 0xff);

    }

    public static char getChar(byte[] barray, int offset, boolean bigEndian) {
        return (char) getShort(barray, offset, bigEndian);
    }

    public final static long getLong(byte[] barray, int offset, boolean bigEndian) {
        int first = getInt(barray, offset, bigEndian);
        int second = getInt(barray, offset + 4, bigEndian);

        if (bigEndian)
            return ((long) first << 32) | (second & 0xffffffffL);
        else
            return ((long) second << 32) | (first & 0xffffffffL);
    }

    public static final void putShort(byte[] barray, int offset, boolean bigEndian, short value) {
        int one = (int) value;

        int two = (int) value >>> 8;

        if (bigEndian) {
            barray[offset] = (byte) two;
            barray[++offset] = (byte) one;
        } else {
            barray[offset] = (byte) one;
            barray[++offset] = (byte) two;
        }
    }

    public final static void putInt(byte[] barray, int offset, boolean isBigEndian, int val) {
        int one = val;

        int two = (int) val >>> 8;

        int three = (int) val >>> 16;

        int four = (int) val >>> 24;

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

        putInt(barray, offset, isBigEndian, isBigEndian ? first : second);
        putInt(barray, offset + 4, isBigEndian, isBigEndian ? second : first);
    }

}
