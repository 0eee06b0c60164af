package com.privevel.debug.reqMgr;

/**
 * This class represents the request manager for the method is obsolete
 * command. It always tells that the method is not obsolete
 * (by writting 0 in the first byte).
 */
public class MethodIsObsolete extends RequestManager{

    public boolean isObsolete;

    public MethodIsObsolete(RequestMediator reqState){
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
	byte[] bufRep = bufs[1];

	// The body is one boolean byte, always 0 (not obsolete).
	bufRep[0] = 0;
	// 12 is the packet length: the header plus that one byte.
	writeReplyHeader(bufs[0], 12, id, (short)0);
	reply( bufs[0], bufs[1], 12);
    }

    public String toString(){
        return super.toString();
    }

}
