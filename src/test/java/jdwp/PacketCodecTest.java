/*
 * Tests the byte encodings behind the agent's JDWP packets: BitManipulation's integer reads and
 * writes, jdwp.Value written with or without its tag and read back, and the wire form of Location.
 */
package jdwp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sollalix.tools.BitManipulation;

import org.junit.jupiter.api.Test;

/**
 * The rules by which the agent writes and reads the values of JDWP packets.
 */
class PacketCodecTest {

    @Test
    void bitManipulationIsBigEndianAndSignAware() {
        byte[] buf = new byte[8];
        // With true the high byte comes first, so 0x81020304 is written as 81 02 03 04, and its
        // set top bit makes a negative int that reads back unchanged.
        BitManipulation.putInt(buf, 0, true, 0x81020304);
        assertArrayEquals(new byte[] { (byte) 0x81, 2, 3, 4, 0, 0, 0, 0 }, buf);
        assertEquals(0x81020304, BitManipulation.getInt(buf, 0, true));
        BitManipulation.putShort(buf, 0, true, (short) -2);
        // -2 as a short is FF FE; getShort returns -2, while getChar reads the same bytes unsigned
        // as FFFE.
        assertEquals((byte) 0xFF, buf[0]);
        assertEquals(-2, BitManipulation.getShort(buf, 0, true));
        assertEquals('\uFFFE', BitManipulation.getChar(buf, 0, true));
        BitManipulation.putLong(buf, 0, true, 0x0102030480000001L);
        assertArrayEquals(new byte[] { 1, 2, 3, 4, (byte) 0x80, 0, 0, 1 }, buf);
        assertEquals(0x0102030480000001L, BitManipulation.getLong(buf, 0, true));
        // With false only the round trip is checked, not the byte order.
        BitManipulation.putLong(buf, 0, false, -5L);
        assertEquals(-5L, BitManipulation.getLong(buf, 0, false));
    }

    @Test
    void valueOfEachSizeIsWrittenWithItsTagAndReadBack() {
        byte[][] cases = { { Tag.BOOLEAN, 1 }, { Tag.SHORT, 2 }, { Tag.OBJECT, 4 }, { Tag.LONG, 8 }, { Tag.VOID, 0 } };
        // Each case pairs a tag with its count of data bytes, and the written end is 1 plus that
        // count, e.g. 9 for LONG and 1 for VOID; -300 and Long.MIN_VALUE + 7 check that reading
        // restores the sign.
        long[] data = { 1, -300, 0x12345678, Long.MIN_VALUE + 7, 0 };
        for (int i = 0; i < cases.length; i++) {
            byte tag = cases[i][0];
            byte[] buf = new byte[10];
            int end = new Value(tag, data[i]).put(buf, 0, true);
            assertEquals(1 + cases[i][1], end, "end of tag " + tag);
            assertEquals(1 + cases[i][1], new Value(tag, 0).size());
            assertEquals(tag, buf[0]);
            Value read = new Value();
            assertEquals(end, Value.get(read, buf, 0));
            assertEquals(tag, read.tag);
            assertEquals(data[i], read.data, "data of tag " + tag);
        }
        // without its tag, a value is its bytes alone
        byte[] buf = new byte[4];
        assertEquals(4, new Value(Tag.THREAD, 9).put(buf, 0, false));
        assertArrayEquals(new byte[] { 0, 0, 0, 9 }, buf);
    }

    @Test
    void locationShiftsItsTypeIdsByOneOnTheWire() {
        // Type IDs 0 and 4 go out as 1 and 5, while method ID 7 and code index 25 go out as they
        // are; the tag byte sits at 0, the three ints at 1, 5 and 9, and the long at 13. Reading
        // the bytes back undoes the shift, so the two locations are equal.
        Location loc = new Location((byte) TypeTag.CLASS, 0, 4, 7, 25L);
        byte[] buf = new byte[MiscSizes.LocationSize];
        assertEquals(MiscSizes.LocationSize, loc.put(buf, 0));
        assertEquals(1, BitManipulation.getInt(buf, 1, true));
        assertEquals(5, BitManipulation.getInt(buf, 5, true));
        assertEquals(7, BitManipulation.getInt(buf, 9, true));
        assertEquals(25L, BitManipulation.getLong(buf, 13, true));
        assertTrue(loc.equals(new Location(buf, 0)));
    }
}
