/*
 * Answers a ReferenceType SourceFile request by reading a type ID from the data buffer, resolving
 * the type's source file name and writing it back over the request bytes as the reply body. Array
 * types and types without a source-file index reply with an error code and no body.
 */
package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestProductionTools;
import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

import jdwp.TypeTag;

/**
 * The request has 1 parameters stored in the buffers
 * 1. id ref_type_id
 *
 * The reply has 1 parameters.
 * 1. utf8 Source file name.
 */

public class ReferenceSourceFileRequestManager extends RequestManager {

/** Store for feature inspection only. */
	public int refType;
	public String sourceFile;

public ReferenceSourceFileRequestManager(RequestMediator mediator) {
	super(mediator);
}

public void manageRequest(int reqID, int reqLength, byte[][] buffers){
short errorCode = 0;
byte[] replyData = buffers[1]; // reqData
int offset = 0;

// Wire IDs are one higher than the internal index, so ID 1 maps to type 0.
refType = BitManipulation.getInt(replyData,offset,true) - 1;
offset = 0;

if(EventAndRequestState.getTypeTag(refType) == TypeTag.ARRAY) {

	errorCode = jdwp.Error.ABSENT_INFORMATION;
	 
}
else{
int internalString = EventAndRequestState.sourceFile(refType);
if (internalString < 0) // unlikely
	errorCode = jdwp.Error.INVALID_CLASS;
else {
	sourceFile = EventAndRequestState.getInternalName(internalString);
	if (sourceFile == null)
		offset = EventAndRequestProductionTools.writeString(replyData,offset,null,0,0);
	else {
		byte[] sourceFileBytes = sourceFile.getBytes();
		offset = EventAndRequestProductionTools.writeString(replyData,offset,sourceFileBytes,0,sourceFileBytes.length);
	}
}
}

// On either error path offset is still 0, so the reply is just the header.
int replyLength = RequestManager.HEADERLEN + offset;
writeReplyHeader(buffers[0],replyLength,reqID,errorCode);

reply(buffers[0],buffers[1],replyLength);
}

/** For testing purpose */
public String toString(){
return super.toString();
}

}
