package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

import jdwp.Misc;
import jdwp.MiscSizes;

/**
 * This class represents the request manager setting the fields values
 * for an object ID.
 */
public class ObjectSetValues extends RequestManager implements Misc,MiscSizes{


    public int objectID;

    public ObjectSetValues(RequestMediator reqState){
	super(reqState);
    }

    /**
     * The export method.
     * @param id the id of the request. Used in writeReplyHeader method calls.
     * @param pktLen the size of the request.
     * @param bufs bufs[0] holds the reply header, bufs[1] the request data.
     */

    public void manageRequest(int id, int pktLen, byte[][] bufs){
	byte[] bufReq = bufs[1];

	// read message
	int off =0;
	objectID = BitManipulation.getInt(bufReq,off,true);
	off += 4;

	// get number of fields
	int nbFields = BitManipulation.getInt(bufReq,off,true);
	off +=4;



	int errorcode = 0;

	// each field takes a classID, a fieldID and a value in the request
	if(nbFields < 0 || nbFields > (bufReq.length - off)/16){
	    nbFields = 0;
	    errorcode = jdwp.Error.ILLEGAL_ARGUMENT;
	}

	// set the fields values
	for(int i=0; i<nbFields; i++){
	    // get classID
	    int classID = BitManipulation.getInt(bufReq,off,true)-1;
	    // get field objID
	    int fieldID = BitManipulation.getInt(bufReq,off+4,true);
	    off += 8;

	    int value1 = BitManipulation.getInt(bufReq,off,true);
	    int value2= BitManipulation.getInt(bufReq,off+4,true);
	    off+=8;

	    // build long (pack into long value)
	    long value = (((long)value1)<<32)|( value2 & 0xFFFFFFFFl);

	    // set the value
	    errorcode = EventAndRequestState.setFieldValue(objectID, classID, fieldID, value);

	    // test of correct completion
	    if(errorcode<0){
		// Stops at the first failure; fields set before it keep their new values.
		break;
	    }
	}

	short err;
	// -1, -3 and -4 map to INVALID_FIELDID and -2 maps to INVALID_OBJECT. Any other value,
	// including ILLEGAL_ARGUMENT from the bound check, is sent as it is.
	switch(errorcode){
	case -4:
	case -3:
	case -1:
	    err = jdwp.Error.INVALID_FIELDID;
	    break;
	case -2:
	    err = jdwp.Error.INVALID_OBJECT;
	    break;
	default:
	    err = (short)errorcode;
	}

	// The reply has no body.
	final int pktLength = RequestManager.HEADERLEN;
	writeReplyHeader( bufs[0], pktLength, id, err);

	reply( bufs[0], bufs[1], pktLength);
    }

    public String toString(){
        return super.toString();
    }

}
