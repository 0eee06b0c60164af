package com.privevel.debug.reqMgr.event;

import com.sollalix.tools.BitManipulation;

/**
 * The <code>CountEventModifier</code> class models the Count
 * event modifier
 *
 */
public class CountEventModifier extends EventModifier {
    public CountEventModifier(int evReqId, byte[] dataBuf, int offset) {
        super(evReqId, dataBuf, offset);
    }

    int count;

    /**
     * Read the description of the event modifier represented by this
     * class from a byte buffer, starting at offset <code>offset</code>
     * @return the offset of the next byte to read
     */
    public int readModifier() {
        int offset = this.offset;

        // The count goes to the dispatcher unchanged, and 4 bytes are consumed whatever its value.
        // A value the dispatcher refuses surfaces as InvalidEventRequestException.
        count = BitManipulation.getInt(dataBuf, offset, true); offset += 4;

        short errorCode = EventDispatcher.addCountModifier(evReqID, count);

        if (errorCode != jdwp.Error.NONE) {
            throw new InvalidEventRequestException(errorCode);
        }

        return offset;
    }

    public String toString() {
        return "Count modifier - count=" + count;
    }
}
