package com.privevel.debug.reqMgr.event;

import com.sollalix.tools.BitManipulation;

/**
 * The <code>FieldOnlyEventModifier</code> class models the FieldOnly
 * event modifier.
 *
 */
public class FieldOnlyEventModifier extends EventModifier {
    public FieldOnlyEventModifier(int evReqID, byte[] dataBuf, int offset) {
        super(evReqID, dataBuf, offset);
    }

    int declaring; // the declaring class ID
    int fieldID;

    /**
     * Read the data of the event modifier from the <code>dataBuf</code> buffer,
     * starting at offset <code>offset</code>
     * @return the offset of the next byte to read in the buffer
     */
    public int readModifier() {
        byte[] buf = dataBuf;
        int offset = this.offset;
        
        // The declaring type ID is shifted back by one to undo the +1 applied on the wire.
        declaring = BitManipulation.getInt(buf, offset, true) - 1; offset += 4;

        // The field ID is 8 bytes: its first 4 repeat the declaring type and are skipped, and the
        // field index is in the last 4. 12 bytes are consumed in all.
        fieldID = BitManipulation.getInt(buf, offset + 4, true); offset += 8;

        short errorCode = EventDispatcher.addFieldOnlyModifier(evReqID, declaring, fieldID);

        if (errorCode != jdwp.Error.NONE) {
            throw new InvalidEventRequestException(errorCode);
        }

        return offset;
    }

    public String toString() {
        return "FieldOnly modifier - fieldID=" + fieldID + " declared in type " + declaring;
    }
}
