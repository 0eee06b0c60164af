package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestProductionTools;
import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

/**
 * Manages a ReferenceType command Methods request.
 * The request has 1 parameters stored in the buffers.
 * 1. id ref_type_id
 *
 * The reply holds the number of replied methods (int), then for each method:
 * 1. id ref_type_id (int)
 * 2. id method_id (int)
 * 3. utf8 name of the method
 * 4. utf8 signature of the method
 * 5. int mod_bits
 */
public class ReferenceMethodsRequestManager extends RequestManager {

/** Store for feature inspection only. */
	public int refID;

/**
 * Each instance handles one request; the dispatcher creates a new one per command.
 */
public ReferenceMethodsRequestManager(RequestMediator mediator) {
	super(mediator);
}

public void manageRequest(int reqID, int reqLength, byte[][] buffers){
short errorCode = 0;
byte[] replyData = buffers[1]; // reqData
int offset = 0;

// Wire type IDs are 1-based and internal indexes are 0-based, so 1 is subtracted here and added
// back in the reply.
refID = BitManipulation.getInt(replyData,offset,true) - 1;    // change -- Java indexing starts from 0
// The reply is written over the request bytes in place, starting at 0, which is why refID must be
// read first.
offset = 0;
// A negative count is a status rather than a count: -1 maps to INVALID_CLASS and -2 to
// CLASS_NOT_PREPARED.
int nbMethods = EventAndRequestState.getNbMethodsLocally(refID);

switch(nbMethods) {
	case -1: errorCode = jdwp.Error.INVALID_CLASS;
	         break;
	case -2: errorCode = jdwp.Error.CLASS_NOT_PREPARED;
	         break;
	default:
}

if (errorCode != 0) {
	// reply an empty method list
	BitManipulation.putInt(replyData,offset,true,0);
	offset += 4;
}
else {
	BitManipulation.putInt(replyData,offset,true,nbMethods);
	offset += 4;
	byte[] buffer;
	// Method IDs are plain 0-based indexes within the type and are sent without the +1 adjustment.
	for(int methodID=-1; ++methodID<nbMethods; ){
		BitManipulation.putInt(replyData,offset,true,refID + 1); // java indexing starts from 0, not internal
		offset += 4;
		BitManipulation.putInt(replyData,offset,true,methodID);
		offset += 4;

		buffer = EventAndRequestState.getMethodName(refID,methodID);
		// writeString returns the offset just past the string it wrote.
		offset = EventAndRequestProductionTools.writeString(replyData,offset,buffer,0,buffer.length);

		buffer = EventAndRequestState.getMethodSignature(refID,methodID);
		offset = EventAndRequestProductionTools.writeString(replyData,offset,buffer,0,buffer.length);

		BitManipulation.putInt(replyData,offset,true,EventAndRequestState.getMethodModBits(refID,methodID));
		offset += 4;
	}
}

int replyLength = RequestManager.HEADERLEN + offset;
RequestManager.writeReplyHeader(buffers[0],replyLength,reqID,errorCode);

reply(buffers[0],buffers[1],replyLength);
}

/** For testing purpose */
public String toString(){
return super.toString();
}

}
