package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestProductionTools;
import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

import jdwp.Misc;
import jdwp.MiscSizes;

/**
 * This class represents the request manager for the method variable table
 * command.
 */
public class MethodVariableTableRequestManager extends RequestManager implements Misc,MiscSizes{

    /** The reference type of the last request. */
    public int refTypeID;

    /** The method of the last request. */
    public int methodID;

    public MethodVariableTableRequestManager(RequestMediator reqState){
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

	// usefull offsets
	final int refPos = 4;
	final int methPos=8;
	final int argPos=0;
	final int slotsPos=4;

	byte[] bufReq = bufs[1];

	// get refType
	int refTypeID = BitManipulation.getInt(bufReq, refPos, true)-1;

	// get methodID
	int methodID = BitManipulation.getInt(bufReq, methPos, true);

	// kind of error (if there is one)
	short err = 0;

	// slargs[0] is the argument count and slargs[1] the slot count. Both are written even if the
	// table lookup fails; the error reply then sends no body.
	final int[] slargs=EventAndRequestState.getSlotsAndArgsInfosByMethod(refTypeID, methodID);
	final int argCnt = slargs[0];
	final int slots = slargs[1];

	// write arg count
	BitManipulation.putInt(bufReq, argPos, true, argCnt);

	// write slots
	BitManipulation.putInt(bufReq, slotsPos, true, slots);

	long[] table;
	// Variable entries start right after the two 4-byte counts.
	int offset = slotsPos+4;

	table = EventAndRequestState.variableTable(refTypeID, methodID);

	if(table != null){
	    // copy the stuff
	    int tablen = table.length;
	    // Each variable takes 5 longs: code index, name index, signature index, length and slot.
	    for(int i = 0; i<tablen; i+=5){
		// write codeIndex
		BitManipulation.putLong(bufReq,offset,true,table[i]);
		offset+=8;

		// get name
		String varname = EventAndRequestState.getInternalName((int)table[i+1]);

		// write name
		offset = EventAndRequestProductionTools.writeString(bufReq, offset, varname);

		// get signature
		String varsig = EventAndRequestState.getInternalName((int)table[i+2]);

		// write signature
		offset = EventAndRequestProductionTools.writeString( bufReq, offset, varsig);

		// write length
		BitManipulation.putInt(bufReq,offset,true,(int)table[i+3]);
		offset+=4;

		// write slot
		BitManipulation.putInt(bufReq,offset,true,(int)table[i+4]);
		offset+=4;
	    }
	}
	else{

	    // no variable table for this method
	    err=jdwp.Error.INVALID_METHOD_ID;
	    // A null table is reported as an invalid method, with an empty body.
	    offset = 0;
	}

	final int pktLength = RequestManager.HEADERLEN+offset;
	writeReplyHeader(bufs[0], pktLength, id, err);

	this.refTypeID=refTypeID;
	this.methodID=methodID;

	reply(bufs[0], bufs[1], pktLength);
    }

    public String toString(){
        return super.toString();
    }

}
