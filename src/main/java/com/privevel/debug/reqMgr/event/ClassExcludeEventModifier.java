package com.privevel.debug.reqMgr.event;

import com.privevel.debug.EventAndRequestProductionTools;

/**
 * The <code>ClassExcludeEventModifier</code> class models the ClassExclude
 * event modifier.
 *
 */
public class ClassExcludeEventModifier extends EventModifier {
    public ClassExcludeEventModifier(int evReqId, byte[] dataBuf, int offset) {
        super(evReqId, dataBuf, offset);
    }

    public String classPattern;

    /**
     * Read the data of the event modifier from the <code>dataBuf</code> buffer,
     * starting at offset <code>offset</code>
     * @return the offset of the next byte to read in the buffer
     */
    public int readModifier() {
        // Registration happens before the offset advances, so a rejected pattern throws and the
        // caller never receives a next offset.
        int offset = this.offset;

        classPattern = EventAndRequestProductionTools.readString(dataBuf,offset);

        short errorCode = EventDispatcher.addClassExcludeModifier(evReqID, classPattern);

        if (errorCode != jdwp.Error.NONE) {
            throw new InvalidEventRequestException(errorCode);
        }

        // The string is a 4-byte length followed by one byte per char, so "java.*" moves the
        // offset by 4 + 6 = 10.
        offset += 4 + classPattern.length();
        return offset;
    }

    public String toString() {
        return "ClassExclude modifier - classPattern=" + classPattern;
    }
}
