package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

/**
 * Gets the interfaces of a reference type.
 * @see com.privevel.debug.EventAndRequestState#getInterfacesLocally
 */
public class ReferenceInterfacesRequestManager extends RequestManager{

    int refType;

    public ReferenceInterfacesRequestManager(RequestMediator reqState){
	super(reqState);
    }

    /**
     * The export method.
     * @param reqID the id of the request. Used in writeReplyHeader method calls.
     * @param pktLen the size of the request.
     * @param bufs bufs[0] holds the reply header, bufs[1] the request data
     * and afterwards the reply data.
     */

     public void manageRequest(int reqID, int pktLen, byte[][] bufs){
	byte[] bufReq = bufs[1];

	// read the argument
	int classID= BitManipulation.getInt(bufReq,0,true)-1;

	// read the locally defined interfaces
	int[] infs = EventAndRequestState.getInterfacesLocally(classID);

	int offset = 0;
	int nbInf;
	short err = 0;

	// null means an unknown type. An empty array gives a count of 0 and no IDs.
	if(infs != null){
	    int inf = -1;
	    nbInf = infs.length;

	    // pack the number of interfaces implemented / held
	    BitManipulation.putInt(bufReq, offset, true, nbInf);
	    offset += 4;

	    while(++inf < nbInf){
		// write the interface type ID
		BitManipulation.putInt(bufReq, offset, true, infs[inf]+1);
		offset += 4;
	    }
	}
	else{
	    // unknown reference type
	    err = jdwp.Error.INVALID_CLASS;
	    offset = 0;
	}

	// For 2 interfaces the body is 4 + 2*4 = 12 bytes.
	final int pktLength = RequestManager.HEADERLEN+offset;
	writeReplyHeader(bufs[0], pktLength, reqID, err);
	this.refType=classID;

	reply(bufs[0], bufs[1], pktLength);

    }

    public String toString(){
        return super.toString();
    }
}
