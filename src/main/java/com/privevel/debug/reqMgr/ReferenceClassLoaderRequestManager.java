package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

/**
 * This class represents the request manager giving the class loader
 * of a reference type.
 */
public class ReferenceClassLoaderRequestManager extends RequestManager{

    public int refTypeID;
    public int loaderId;

    public ReferenceClassLoaderRequestManager(RequestMediator reqState){
	super(reqState);
    }

    public void manageRequest(int reqID, int pktLen, byte[][] bufs){
	byte[] bufReq = bufs[1];

	// read argument 0
	refTypeID = BitManipulation.getInt(bufReq,0,true) -1;

	// get the classloader locally (if defined)
	loaderId = EventAndRequestState.getClassLoaderByTypeID(refTypeID);

	// manage error
	short errorType = 0;
	// -1 means the type is unknown. The loader ID is then not written.
	if(loaderId==-1)
	    errorType = jdwp.Error.INVALID_CLASS;
	else
	    // pack the loader into the buffer
	    BitManipulation.putInt(bufReq,0,true,loaderId);

	// 15 is the header plus the 4-byte loader ID.
	final int pktLength = 15;
	writeReplyHeader(bufs[0], pktLength, reqID, errorType);
	reply(bufs[0], bufs[1], pktLength);
    }

    public String toString(){
        return super.toString();
    }
}
