package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

import jdwp.Tag;

/**
 * This class represents the request manager giving the this object
 * of a stack frame (null in a static method).
 */
public class FrameThisObjectRequestManager extends RequestManager{

    public int threadID;
    public long frameID;

    public FrameThisObjectRequestManager(RequestMediator reqState){
	super(reqState);
    }

    public void manageRequest(int reqID, int pktLen, byte[][] bufs){
	byte[] bufReq = bufs[1];

	// read arguments
	threadID = BitManipulation.getInt(bufReq,0,true);
	// The frame is the low half of the 8-byte frame ID, after the 4-byte thread ID and 4 more
	// bytes.
	frameID = BitManipulation.getInt(bufReq,8,true);

	// get the this object: not a local variable of the frame
	int[] res = new int[3];
	int errorcode = EventAndRequestState.getValueByStackFrame(threadID, frameID, 0, Tag.OBJECT, false, res);

	// manage error
	short errorType = 0;
	int offset = 0;
	// -1 means a bad thread; any other negative is reported as a bad frame.
	if(errorcode==-1)
	    errorType = jdwp.Error.INVALID_THREAD;
	else if(errorcode<0)
	    errorType = jdwp.Error.INVALID_FRAMEID;
	else{
	    // pack the tagged object ID into the buffer
	    bufReq[offset++] = (byte)res[0];
	    // Only the low word res[2] is sent, as a 4-byte object ID after the tag byte.
	    BitManipulation.putInt(bufReq,offset,true,res[2]);
	    offset += 4;
	}

	// 5 bytes of data on success, none on error.
	final int pktLength = RequestManager.HEADERLEN+offset;
	writeReplyHeader(bufs[0], pktLength, reqID, errorType);
	reply(bufs[0], bufs[1], pktLength);
    }

    public String toString(){
        return super.toString();
    }
}
