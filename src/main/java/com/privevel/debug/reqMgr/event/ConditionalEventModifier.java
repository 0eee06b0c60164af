package com.privevel.debug.reqMgr.event;

import com.sollalix.tools.BitManipulation;

/**
 * The <code>ConditionalEventModifier</code> class models the condition
 * modifier [EXPERIMENTAL - NOT SUPPORTED].
 *
 */
public class ConditionalEventModifier extends EventModifier {
    public ConditionalEventModifier(int evReqId, byte[] dataBuf, int offset) {
        super(evReqId, dataBuf, offset);
    }
    
    int exprID;

    /**
     * Read the description of the event modifier represented by this
     * class from a byte buffer, starting at offset <code>offset</code>
     * @return the offset of the next byte to read
     */
    public int readModifier() {
        int offset = this.offset;
        
        // Only the 4-byte expression ID is consumed, so the modifiers that follow stay aligned.
        // Nothing is registered with the dispatcher for this modifier.
        exprID = BitManipulation.getInt(dataBuf, offset, true); offset += 4;

        return offset;
    }

    public String toString() {
        return "Conditional modifier (unsupported) - exprID=" + exprID;
    }
}
