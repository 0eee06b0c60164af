package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

import jdwp.Misc;
import jdwp.MiscSizes;
import jdwp.Value;

/**
 * This class represents the request manager getting the static fields
 * values of a reference type.
 */

public class ReferenceGetValuesRequestManager extends RequestManager implements MiscSizes,Misc{


    public int typeID;

    public ReferenceGetValuesRequestManager(RequestMediator reqState){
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
	int off =0;
	// Type IDs on the wire are the local index plus one.
	typeID = BitManipulation.getInt(bufReq,off,true)-1;
	off += 4;

	// get number of fields
	int nbFields = BitManipulation.getInt(bufReq,off,true);
	off +=4;

	// kind of error (if there is one)
	short err = 0;

	// each field takes a classID and a fieldID in the request
	if(nbFields < 0 || nbFields > (bufReq.length - off)/8){
	    err = jdwp.Error.ILLEGAL_ARGUMENT;
	    nbFields = 0;
	}

	int[] res = new int[3];
	Value[] vals = new Value[nbFields];

	// get the fields values
	for(int i=0; i<nbFields; i++){
	    // get classID
	    int classID = BitManipulation.getInt(bufReq,off,true)-1;

	    // get field objID
	    int fieldID = BitManipulation.getInt(bufReq,off+4,true);
	    off +=8;

	    // get the tagged value
	    final int errorcode = EventAndRequestState.getFieldValue(0, classID, fieldID, res);

	    // test of correct completion
	    if(errorcode<0){
		// no fields
		nbFields = 0;

		switch(errorcode){
		case -1:
		    err = jdwp.Error.INVALID_FIELDID;
		    break;
		case -2:
		    err = jdwp.Error.INVALID_OBJECT;
		    break;
		case -3:
		    // -3 is printed and then falls through to the same error as -4.
		    System.out.println("Internal error in request manager 9.2: errorcode = -3 (field " + i +")");
		case -4:
		    err = jdwp.Error.INVALID_OBJECT;
		    break;
		}

		break;
	    }

	    // The mask stops the sign extension of res[2] into the high word.
	    long value = ( ((long)res[1])<<32 )|(res[2]&0xFFFFFFFFl);
	    vals[i] = new Value();
	    vals[i].init( (byte)res[0], value );

	}

	// write number of fields
	int replyOff = 0;
	BitManipulation.putInt(bufReq,replyOff,true,nbFields);
	replyOff+=4;

	// write the values
	for(int i=0; i<nbFields; i++){
	    // writes the tagged value
	    replyOff = vals[i].put(bufReq, replyOff, true);
	}

	final int pktLength = replyOff+RequestManager.HEADERLEN;

	writeReplyHeader(bufs[0], pktLength, id, err);

	reply( bufs[0], bufs[1], pktLength);
    }

    public String toString(){
        return super.toString();
    }
}
