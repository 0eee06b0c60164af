package com.privevel.debug;

import com.sollalix.tools.BitManipulation;

/**
 * Provides methods to write in and read from
 * the packets data.
 */
public final class EventAndRequestProductionTools {
    private EventAndRequestProductionTools() {
        // must not be instantiated
    }

    /**
     * Read a String in the given Buffer
     * If size == 0, return ""
     * @param buf the buffer
     * @param bufIdx the index where the String is located
     * @return the String contained in the buffer
     */
    public final static String readString(byte[] buf, int bufIdx) {
        // Layout is a 4-byte length then the bytes; e.g. length 3 at bufIdx 10 means the text is
        // at 14..16.
        int size = BitManipulation.getInt(buf, bufIdx, true);
        String s = "";
        // A zero or negative length yields "".
        if(size > 0) {
            // Compared with the bytes left after the 4-byte length field.
            if(size > buf.length - (bufIdx + 4)) {
                throw new ArrayIndexOutOfBoundsException("String size exceeds buffer");
            }
            byte[] b = new byte[size];
            System.arraycopy(buf, bufIdx+4, b, 0, size);
            // Decoded with the platform default charset, as writeString encodes it.
            s = new String(b);
        }
        return s;
    }

    /**
     * Writes the s String in <code>buf</code> at index <code>bufIdx</code>
     * Warning: if the String is too long to "fit" in the packet data,
     * only a warning message is printed and 0 is returned.
     * @param buf the data buffer
     * @param bufIdx the first byte to write
     * @param s the String to write in
     * @return the index in <code>buf</code> when the String ends
     */
    public final static int writeString(byte[] buf, int bufIdx, String s) {
        // null is written as the text "null", so a reader cannot tell it from that string.
        if(s == null)
            s = "null";
        byte[] b = s.getBytes();
        int size = b.length;
        // On overflow nothing is written and 0 is returned, not bufIdx.
        if(bufIdx+4+size > buf.length) {
            System.err.println("Buffer overflow in EventAndRequestProductionTools.writeString()");
            System.err.println("Increase the buffer's size in EventAndRequestState.");
            return 0;
        }
        BitManipulation.putInt(buf, bufIdx, true, size);
        bufIdx += 4;
        if(size != 0)
            System.arraycopy(b, 0, buf, bufIdx, size);
        bufIdx += size;
        // E.g. "abc" written at bufIdx 10 returns 17: 4 length bytes plus 3 characters.
        return bufIdx;
    }

    /**
     * Write inside the <code>buf</code> buffer the given bytes <code>str</code>.
     * @param buf the buffer
     * @param bufIdx the index in <code>buf</code> where to write the size
     * @param str the byte[] to be written
     * @param start the index in <code>str</code> of the first byte to write
     * @param size the size of the string to write
     * @return the new index of the buf
     */
    public final static int writeString(byte[] buf, int bufIdx, byte[] str, int start, int size) {
        // No bounds check here; an overrun throws from putInt or arraycopy.
        BitManipulation.putInt(buf, bufIdx, true, size);
        bufIdx += 4;
        if (size != 0) {
            System.arraycopy(str, start, buf, bufIdx, size);
        }
        bufIdx += size;
        return bufIdx;
    }

    /**
     * Prints buffer content to standard output (for debugging purposes)
     * Recall: byte's domain is -128 to 127 but , let b be a byte ==> (b & 0xFF) is between 0 and 255 : much more useful for us!)
     * @param bufName a short name for the buffer
     * @param buf the data buffer
     * @param bufLength how many bytes to read in this buffer
     */
    public static void debugBuffer(String bufName, byte[] buf, int bufLength) {
        StringBuffer sb = new StringBuffer();
        sb.append(bufName).append(':');
        if(bufLength > 0) {
            sb.append('[').append(buf[0] & 0xFF);
            // Starts at index 1 because element 0 is appended before the first separator.
            for(int i=0; ++i < bufLength;) {
                sb.append(", ").append(buf[i] & 0xFF);
            }
            sb.append(']');
        }
        else {
            sb.append("<empty>");
        }
        DebugThread.debug(sb.toString());
    }
}
