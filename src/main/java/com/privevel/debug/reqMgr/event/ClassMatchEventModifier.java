package com.privevel.debug.reqMgr.event;

import com.privevel.debug.EventAndRequestProductionTools;

/**
 * The <code>ClassMatchEventModifier</code> class models the ClassMatch
 * event modifier
 *
 */
public class ClassMatchEventModifier extends EventModifier {
    public ClassMatchEventModifier(int evReqId, byte[] dataBuf, int offset) {
        super(evReqId, dataBuf, offset);
    }
    
    String classPattern;

    /**
     * Read the description of the event modifier represented by this
     * class from a byte buffer, starting at offset <code>offset</code>
     * @return the offset of the next byte to read
     */
    public int readModifier() {
        int offset = this.offset;
        
        // The pattern is stored before registration, so toString shows it even when the request is
        // rejected.
        classPattern = EventAndRequestProductionTools.readString(dataBuf, offset);

        short errorCode = EventDispatcher.addClassMatchModifier(evReqID, classPattern);

        if (errorCode != jdwp.Error.NONE) {
            throw new InvalidEventRequestException(errorCode);
        }

        // This skips the 4-byte length prefix and the pattern, counted one byte per char:
        // "com.x.*" advances the offset by 4 + 7 = 11.
        offset += 4 + classPattern.length();

        return offset;
    }

    public String toString() {
        return "ClassMatch modifier - classPattern=" + classPattern;
    }
}
