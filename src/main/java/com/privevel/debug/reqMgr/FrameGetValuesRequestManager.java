package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

import jdwp.Value;

/**
 * This class represents the request manager getting the values of
 * local variables of a stack frame.
 */
public class FrameGetValuesRequestManager extends RequestManager{


    public int threadID;
    public long frameID;

    public FrameGetValuesRequestManager(RequestMediator reqState){
	super(reqState);
    }

    /**
     * The export method.
     * @param id the id of the request. Used in writeReplyHeader method calls.
     * @param pktLen the size of the request.
     * @param bufs bufs[0] holds the reply header, bufs[1] the request data
     * and afterwards the reply data.
     */

    public void manageRequest(int id, int pktLen, byte[][] bufs){
	byte[] bufReq = bufs[1];

	// read message
	int off = 0;
	threadID = BitManipulation.getInt(bufReq,off,true);
	off += 4;

	// the frame ID is the thread ID followed by the frame
	frameID = BitManipulation.getInt(bufReq,off+4,true);
	// Skips all 8 bytes of the frame ID, not only the 4 read.
	off += 8;

	// get number of slots
	int nbSlots = BitManipulation.getInt(bufReq,off,true);
	off+=4;

	// kind of error (if there is one)
	short err = 0;

	// each slot takes a slot number and a tag in the request
	if(nbSlots < 0 || nbSlots > (bufReq.length - off)/5){
	    // Each slot needs 5 bytes, so a count that does not fit the rest of the buffer is refused:
	    // 23 bytes left allow at most 4 slots.
	    err = jdwp.Error.ILLEGAL_ARGUMENT;
	    nbSlots = 0;
	}

	// Filled per slot with the tag, the high word and the low word of the value.
	int[] res = new int[3];
	Value[] vals = new Value[nbSlots];

	// get the slots values
	for(int i=0; i<nbSlots; i++){
	    // get slot
	    int slot = BitManipulation.getInt(bufReq,off,true);
	    off +=4;

	    // get tag
	    byte tag = bufReq[off++];

	    // get the tagged value
	    int errorcode = EventAndRequestState.getValueByStackFrame(threadID, frameID, slot, tag, true, res);

	    // test of correct completion
	    if(errorcode<0){
		// no values
		nbSlots = 0;

		// -1 means a bad thread, -2 a bad frame, any other negative a bad slot. With nbSlots set
		// to 0, the reply holds a count of 0 and no values.
		switch(errorcode){
		case -1:
		    err = jdwp.Error.INVALID_THREAD;
		    break;
		case -2:
		    err = jdwp.Error.INVALID_FRAMEID;
		    break;
		default:
		    err = jdwp.Error.INVALID_SLOT;
		    break;
		}

		break;
	    }

	    // The low word is masked so its sign does not spread into the high word: res[1] = 1 and
	    // res[2] = -1 give 0x1FFFFFFFF.
	    long value = ( ((long)res[1])<<32 )|(res[2]&0xFFFFFFFFl);
	    vals[i] = new Value();
	    vals[i].init( (byte)res[0], value );

	}

	// write number of values
	off = 0;
	// Overwrites the request data, which is fully read by now.
	BitManipulation.putInt(bufReq,off,true,nbSlots);
	off+=4;

	// write the values
	for(int i=0; i<nbSlots; i++){
	    // writes the tagged value
	    off = vals[i].put(bufReq, off, true);
	}

	final int pktLength = off+RequestManager.HEADERLEN;

	writeReplyHeader( bufs[0], pktLength, id, err);

	reply( bufs[0], bufs[1], pktLength);
    }

    public String toString(){
        return super.toString();
    }

}
