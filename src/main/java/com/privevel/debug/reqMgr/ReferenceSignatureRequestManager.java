package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestProductionTools;
import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

/**
 * The request has 1 parameters retrieved from the buffers.
 * 1. id ref_type_id
 */

public class ReferenceSignatureRequestManager extends RequestManager {

/** Store for feature inspection only. */
	public int typeID;
	/**
	 * The name is only kept so the request can be inspected after it is handled.
	 */
	public String typeName;

public ReferenceSignatureRequestManager(RequestMediator mediator) {
	super(mediator);
}

public void manageRequest(int reqID, int reqLength, byte[][] buffers){
int offset = 0;
short errorCode = 0;
byte[] replyData = buffers[1]; // reqData

// The ID sits at offset 0; subtracting 1 turns the 1-based wire ID into the internal index.
typeID = BitManipulation.getInt(replyData,0,true) - 1; // adjust index still in java maner

byte[] buffer = EventAndRequestState.getTypeSignatureByTypeID(typeID);
typeName = buffer == null ? null : new String(buffer);
// An unknown type gets INVALID_OBJECT and an empty body, because offset stays 0.
if (buffer == null)
	errorCode = jdwp.Error.INVALID_OBJECT;
else
	offset = EventAndRequestProductionTools.writeString(replyData,0,buffer,0,buffer.length);

int replyLength = RequestManager.HEADERLEN + offset;
writeReplyHeader(buffers[0],replyLength,reqID,errorCode);
reply(buffers[0],buffers[1],replyLength);
}

/** For testing purpose */
public String toString(){
return super.toString();
}

}
