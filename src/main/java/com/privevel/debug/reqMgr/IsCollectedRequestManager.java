package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

/**
 * This class represents the request manager telling whether an object
 * has been collected, i.e. whether its object ID is no longer valid.
 */
public class IsCollectedRequestManager extends RequestManager{


    /**
     * The object ID of the last request.
     */
    int objectID;

    public IsCollectedRequestManager(RequestMediator reqState){
	super(reqState);
    }

    /**
     * The export method.
     * @param reqID the id of the request. Used in writeReplyHeader method calls.
     * @param requestSize the size of the request.
     * @param bufs bufs[0] holds the reply header, bufs[1] the request data
     * and afterwards the reply data.
     */

    public void manageRequest(int reqID, int requestSize, byte[][] bufs){
	// The reply overwrites the request in place, so the object ID is read before msg[0] is
	// written.
	byte[] msg = bufs[1];

	// read message
	objectID = BitManipulation.getInt(msg,0,true);
	// is objectID valid? ie is object collected?
	if(EventAndRequestState.isValidObjectID(objectID)) {
	    // is valid
	    msg[0] = 0;
	} else {
	    // not valid
	    msg[0] = 1;
	}

	// 12 is the whole packet length: the reply header plus the single boolean byte.
	writeReplyHeader(bufs[0], 12, reqID, (short)0);
	reply( bufs[0], bufs[1], 12);
    }

    public String toString(){
        return super.toString();
    }

}
