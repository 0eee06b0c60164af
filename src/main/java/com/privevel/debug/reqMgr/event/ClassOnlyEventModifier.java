package com.privevel.debug.reqMgr.event;

import com.sollalix.tools.BitManipulation;

/**
 * The <code>ClassOnlyEventModifier</code> class models the ClassOnly
 * event modifier
 *
 */
public class ClassOnlyEventModifier extends EventModifier {
    public ClassOnlyEventModifier(int evReqId, byte[] dataBuf, int offset) {
        super(evReqId, dataBuf, offset);
    }

    int classID;

    /**
     * Read the description of the event modifier represented by this
     * class from a byte buffer, starting at offset <code>offset</code>
     * @return the offset of the next byte to read
     */
    public int readModifier() {
        int offset = this.offset;

        // Class IDs travel shifted up by one, matching the +1 applied in produced events, so 1 on
        // the wire is class 0 here.
        classID = BitManipulation.getInt(dataBuf, offset, true) - 1; offset += 4;

        // Any result other than jdwp.Error.NONE rejects the whole event request through
        // InvalidEventRequestException.
        short errorCode = EventDispatcher.addClassOnlyModifier(evReqID, classID);

        if (errorCode != jdwp.Error.NONE) {
            throw new InvalidEventRequestException(errorCode);
        }

        return offset;
    }

    public String toString() {
        return "ClassOnly modifier - classID=" + classID;
    }
}
