package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

import jdwp.Value;

/**
 * This class represents the request manager setting the values of
 * local variables of a stack frame.
 */
public class FrameSetValues extends RequestManager{


    public int threadID;
    public long frameID;

    public FrameSetValues(RequestMediator reqState){
	super(reqState);
    }

    /**
     * The export method.
     * @param id the id of the request. Used in writeReplyHeader method calls.
     * @param pktLen the size of the request.
     * @param bufs bufs[0] holds the reply header, bufs[1] the request data.
     */

    public void manageRequest(int id, int pktLen, byte[][] bufs){
	byte[] bufReq = bufs[1];

	// read message
	int off =0;
	threadID = BitManipulation.getInt(bufReq,off,true);
	off += 4;

	// the frame ID is the thread ID followed by the frame
	frameID = BitManipulation.getInt(bufReq,off+4,true);
	off += 8;

	// get number of slots
	int nbSlots = BitManipulation.getInt(bufReq,off,true);
	off +=4;

	int errorcode = 0;

	// each slot takes a slot number and a tagged value in the request
	if(nbSlots < 0 || nbSlots > (bufReq.length - off)/6){
	    // 6 bytes per slot, the 4-byte slot number plus at least 2 for the tagged value, bounds
	    // how many slots the buffer can hold.
	    nbSlots = 0;
	    errorcode = jdwp.Error.ILLEGAL_ARGUMENT;
	}

	// One Value is reused for every slot.
	Value value = new Value();

	// set the slots values
	for(int i=0; i<nbSlots; i++){
	    // get slot
	    int slot = BitManipulation.getInt(bufReq,off,true);
	    off += 4;

	    // get the tagged value
	    off = Value.get(value, bufReq, off);

	    // set the value
	    errorcode = EventAndRequestState.setValueByStackFrame(threadID, frameID, slot, value.tag, value.data);

	    // test of correct completion
	    if(errorcode<0){
		// Stops at the first failing slot; slots set before it keep their new values.
		break;
	    }
	}

	short err;
	// Other codes pass through unchanged, so 0 and ILLEGAL_ARGUMENT reach the reply as they are.
	switch(errorcode){
	case -1:
	    err = jdwp.Error.INVALID_THREAD;
	    break;
	case -2:
	    err = jdwp.Error.INVALID_FRAMEID;
	    break;
	case -3:
	    err = jdwp.Error.INVALID_SLOT;
	    break;
	default:
	    err = (short)errorcode;
	}

	final int pktLength = RequestManager.HEADERLEN;
	writeReplyHeader( bufs[0], pktLength, id, err);

	reply( bufs[0], bufs[1], pktLength);
    }

    public String toString(){
        return super.toString();
    }

}
