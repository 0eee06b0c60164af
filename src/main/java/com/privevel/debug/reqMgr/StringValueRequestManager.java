/*
 * Answers a StringReference Value request by reading a string ID, copying that string's characters
 * into a new array of its stored length, and writing them as the reply string over the request
 * bytes. A negative length or a failed copy yields INVALID_STRING with a header-only reply.
 */
package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestProductionTools;
import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

/**
 * Manages a StringReference command Value request.
 * The request has 1 parameters stored in the buffers.
 * 1. id
 */
public class StringValueRequestManager extends RequestManager {

/** Store for feature inspection only. */
	public int stringID;

public StringValueRequestManager(RequestMediator mediator) {
	super(mediator);
}

public void manageRequest(int reqID, int reqLength, byte[][] buffers){
int offset = 0;
short errorCode = 0;
byte[] replyData = buffers[1]; // reqData

// Unlike the ReferenceType managers, the ID is used as sent, without subtracting 1.
int sID = BitManipulation.getInt(replyData,offset,true);

int sLength = EventAndRequestState.getStringLength(sID);
if (sLength < 0)
	errorCode = jdwp.Error.INVALID_STRING;
else {
	byte[] value = new byte[sLength];
	if (!EventAndRequestState.getStringChars(sID,value,0))
		errorCode = jdwp.Error.INVALID_STRING;
	else
		offset = EventAndRequestProductionTools.writeString(replyData,0,value,0,value.length);
}

int replyLength = RequestManager.HEADERLEN + offset;
writeReplyHeader(buffers[0],replyLength,reqID,errorCode);
this.stringID = sID;
reply(buffers[0],buffers[1],replyLength);
}

/** For testing purpose */
public String toString(){
return super.toString();
}

}
