package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

/**
 * This class represents the request manager for the method line table
 * command.
 */
public class MethodLineTableRequestManager extends RequestManager{
    /** The reference type of the last request. */
    public int refTypeID;

    /** The method of the last request. */
    public int methodID;

    public MethodLineTableRequestManager(RequestMediator reqState){
	super(reqState);
    }

    public void manageRequest(int id, int pktLen, byte[][] bufs){

	byte[] bufReq = bufs[1];

	// get refType
	int refPos=4;
	// Type IDs on the wire are the local index plus one.
	int refTypeID = BitManipulation.getInt(bufReq, refPos, true)-1;

	// get methodID
	int methPos = refPos+4;
	int methodID = BitManipulation.getInt(bufReq, methPos, true);


	// kind of error (if there is one)
	short err = 0;

	// offsets for result
	final int startPos=0;
	// Reply layout: start location (8 bytes), end location (8 bytes), line count (4 bytes), then
	// 12-byte entries from byteStart.
	final int endPos=8;
	final int linesPos=16;
	final int byteStart=20;

	// nb lines
	int nbLines, offset;

	nbLines = EventAndRequestState.nbLines(refTypeID, methodID);

	// -1 means an invalid method, and the error reply gets an empty body. -2 means there is no
	// line information: start and end are -1 and there are zero lines.
	if(nbLines==-1){
	    // invalid method
	    err = jdwp.Error.INVALID_METHOD_ID;
	    offset = 0;
	}

	// no line information for the method
	else if(nbLines==-2){

	    // write startLocation
	    BitManipulation.putLong(bufReq,startPos,true,-1);

	    // write endLocation
	    BitManipulation.putLong(bufReq,endPos,true,-1);

	    // write linenumber in header
	    BitManipulation.putInt(bufReq,linesPos,true,0);

	    offset = byteStart;
	}

	// everything is ok
	else{
	    // prepare table
	    int tablen = 2+nbLines*2;
	    long[] table = new long[tablen];

	    // write lineTable
	    EventAndRequestState.lineTable(refTypeID, methodID, table);

	    // write startLocation
	    BitManipulation.putLong(bufReq,startPos,true,table[0]);

	    // write endLocation
	    BitManipulation.putLong(bufReq,endPos,true,table[1]);

	    // write linenumber in header
	    BitManipulation.putInt(bufReq,linesPos,true,nbLines);

	    // write linetable
	    offset = byteStart;
	    // i is always even
	    int i = 1;
	    // i is pre-incremented from 1, so each pass reads table[i] and table[i+1] from i = 2. For
	    // 3 lines the body is 20 + 3*12 = 56 bytes.
	    while(++i<tablen){
		// codeindex
		BitManipulation.putLong(bufReq,offset,true,table[i++]);
		offset+=8;

		// linenumber
		BitManipulation.putInt(bufReq,offset,true,(int)table[i]);
		offset+=4;
	    }
	}

	final int pktLength = offset+RequestManager.HEADERLEN;
	writeReplyHeader(bufs[0], pktLength, id, err);

	this.refTypeID=refTypeID;
	this.methodID=methodID;

	reply( bufs[0], bufs[1], pktLength);

    }

    public String toString(){
        return super.toString();
    }

}
