package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestProductionTools;
import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

/**
 * This class represents the request manager listing the fields of a
 * reference type.
 *
 * <p>For each field the reply holds the reference type ID, the field
 * index, the field name, the field signature and the modifier bits.</p>
 */
public class ReferenceFieldsRequestManager extends RequestManager{

    /**
     * Holds the local index of the last request (the wire value minus one).
     */
    public int refID;

    public ReferenceFieldsRequestManager(RequestMediator reqState){
	super(reqState);
    }

    public void manageRequest(int reqID, int pktLen, byte[][] bufs){
	byte[] bufReq = bufs[1];

	// read argument 0
	int refID = BitManipulation.getInt(bufReq,0,true)-1;

	int offset = 0;

	// is class is locally defined?
	int nbFields = EventAndRequestState.getNbFieldsLocally(refID);

	short err = 0;

	// if not defined
	if(nbFields == -1){
	    // The error reply has an empty body because offset stays 0.
	    err = jdwp.Error.INVALID_CLASS;
	}
	else{
	    BitManipulation.putInt(bufReq,offset,true,nbFields);

	    // skip fields Count
	    offset +=4;

	    int fieldID = -1;
	    // Field IDs are the indexes 0 to nbFields-1 within the type.
	    while(++fieldID<nbFields){
		// reference type ID
		BitManipulation.putInt(bufReq,offset,true,refID+1);
		offset+=4;

		//fId
		BitManipulation.putInt(bufReq,offset,true,fieldID);
		offset+=4;

		byte[] buffer;
		//fN : name
		buffer = EventAndRequestState.getFieldName(refID,fieldID);
		offset=EventAndRequestProductionTools.writeString(bufReq, offset, buffer, 0, buffer.length);

		//fs : signature
		buffer = EventAndRequestState.getFieldSignature(refID,fieldID);
		offset=EventAndRequestProductionTools.writeString(bufReq, offset, buffer, 0, buffer.length);

		//fm : mod bits
		BitManipulation.putInt(bufReq,offset,true,EventAndRequestState.getFieldModBits(refID,fieldID));
		offset += 4;

	    }
	}
	// Each field adds 12 bytes plus its two strings; the 4-byte count comes first.
	final int pktLength = offset+RequestManager.HEADERLEN;
	writeReplyHeader(bufs[0], pktLength, reqID, err);

	this.refID=refID;
	reply( bufs[0], bufs[1], pktLength);
    }

    public String toString(){
        return super.toString();
    }
}
