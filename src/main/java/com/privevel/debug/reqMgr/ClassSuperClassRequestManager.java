package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

/**
 * This class represents the request manager giving the superclass
 * of a class (0 if it has none).
 */
public class ClassSuperClassRequestManager extends RequestManager{

    public int classID;
    public int superID;

    public ClassSuperClassRequestManager(RequestMediator reqState){
	super(reqState);
    }

    public void manageRequest(int reqID, int pktLen, byte[][] bufs){
	byte[] bufReq = bufs[1];

	// read argument 0
	classID = BitManipulation.getInt(bufReq,0,true) -1;

	// get the superclass (-1 if none)
	superID = EventAndRequestState.getSuperClass(classID);

	// manage error
	short errorType = 0;
	// getSuperClass returns -2 for an unknown class and -1 for none; adding 1 back turns "none"
	// into the 0 the reply sends, matching the 1-based ID read above.
	if(superID==-2)
	    errorType = jdwp.Error.INVALID_CLASS;
	else
	    // pack the superclass into the buffer
	    BitManipulation.putInt(bufReq,0,true,superID+1);

	// The 11-byte JDWP reply header plus the 4-byte superclass ID.
	final int pktLength = 15;
	writeReplyHeader(bufs[0], pktLength, reqID, errorType);
	reply(bufs[0], bufs[1], pktLength);
    }

    public String toString(){
        return super.toString();
    }
}
