package com.privevel.debug.reqMgr.event;

import com.sollalix.tools.BitManipulation;

/**
 * The <code>ExceptionOnlyEventModifier</code> class models the ExceptionOnly
 * event modifier.
 *
 */
public class ExceptionOnlyEventModifier extends EventModifier {
    public ExceptionOnlyEventModifier(int evReqId, byte[] dataBuf, int offset) {
        super(evReqId, dataBuf, offset);
    }

    int exceptionTypeID;
    boolean caught, uncaught;

    /**
     * Read the description of the event modifier represented by this
     * class from a byte buffer, starting at offset <code>offset</code>
     * @return the offset of the next byte to read
     */
    public int readModifier() {
        byte[] buf = dataBuf;
        int offset = this.offset;

        // The type ID is shifted back by one, like other class IDs on the wire.
        exceptionTypeID = BitManipulation.getInt(buf, offset, true) - 1; offset += 4;

        // Only a byte equal to 1 counts as true; 0 or any other value reads as false.
        caught = (buf[offset++] == 1);
        uncaught = (buf[offset++] == 1);

        short errorCode = EventDispatcher.addExceptionOnlyModifier(evReqID, exceptionTypeID, caught, uncaught);

        if (errorCode != jdwp.Error.NONE) {
            throw new InvalidEventRequestException(errorCode);
        }

        // Six bytes are consumed in all: 4 for the type ID and one for each flag.
        return offset;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("ExceptionOnly modifier - typeID=").append(exceptionTypeID)
                                           .append(" caught=").append(caught)
                                           .append(" uncaught=").append(uncaught);
        
        return sb.toString();
    }
}
