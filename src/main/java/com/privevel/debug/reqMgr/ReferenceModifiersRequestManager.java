package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

/**
 * Manages a ReferenceType command Modifiers request.
 * The request has 1 parameters stored in the buffers.
 * 1. id ref_type_id 
 *
 * The reply has 1 parameters
 * 1. int mod_bits <--- Put in the buffer (4 bytes representation)
 */

public class ReferenceModifiersRequestManager extends RequestManager {

/** Store for feature inspection only. */
	public int typeID;

public ReferenceModifiersRequestManager(RequestMediator mediator) {
	super(mediator);
}

public void manageRequest(int reqID, int reqLength, byte[][] buffers){
short errorCode = 0;
byte[] replyData = buffers[1]; // reqData
int offset = 0;

// Subtracting 1 converts the 1-based wire ID into the internal index.
typeID = BitManipulation.getInt(replyData,offset,true) - 1;

int modBits = EventAndRequestState.getTypeModBits(typeID);

// The 4-byte reply overwrites the ID that was just read. The error code is always 0, so the reply
// is always the header plus 4 bytes.
offset = 0;
BitManipulation.putInt(replyData,offset,true,modBits);
offset += 4;

int replyLength = RequestManager.HEADERLEN + offset;
writeReplyHeader(buffers[0],replyLength,reqID,errorCode);

reply(buffers[0],buffers[1],replyLength);
}

/** For testing purpose */
public String toString(){
return super.toString();
}

}
