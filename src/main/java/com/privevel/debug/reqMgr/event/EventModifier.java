package com.privevel.debug.reqMgr.event;

/**
 * The <code>EventModifier</code> class represents an abstract event modifier.
 * It offers methods to read modifier data, by providing a pre-filled byte
 * buffer <code>buf</code> and an offset <code>offset</code> where the
 * modifier data begins.
 */
public abstract class EventModifier {

    /** the ID of the event request this modifier modifies */
    int evReqID;

    /** buffer containing the event data */
    byte[] dataBuf;

    /** the offset of the beginning of the modifier data. */
    int offset;

    /**
     * Construct an event modifier.
     * @param evReqId the ID of the event request this modifier modifies.
     * @param dataBuf the buffer containing the event data.
     * @param offset the offset of the modifier description.
     */
    public EventModifier(int evReqId, byte[] dataBuf, int offset) {
        // The constructor only stores its arguments. Nothing is read until readModifier, whose
        // returned offset becomes the start of the next modifier in the same buffer.
        this.dataBuf = dataBuf;
        this.offset = offset;
        this.evReqID = evReqId;
    }
    
    /**
     * Read the event modifier from the buffer.
     * @return the offset where the next modifier data begins.
     */
    public abstract int readModifier();
}
