package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestProductionTools;
import com.sollalix.tools.BitManipulation;

/**
 * ThreadGroup Command 1 - returns fake threadgroup name main
 */
public class ThreadGroupNameRequestManager extends RequestManager {

	/** For inspection only. */
	int threadGroupID;

public ThreadGroupNameRequestManager(RequestMediator mediator) {
	super(mediator);
}

public void manageRequest(int reqID, int reqLen, byte[][] buffers) {
	byte[] replyData = buffers[1]; // reqData
	int offset = 0;
	// The ID is read but not used; every group is reported as "main".
	threadGroupID = BitManipulation.getInt(replyData,0,true);

	// Prepare the reply
	int errorCode = 0;
	// Since offset starts at 0, adding the returned offset is the same as assigning it.
	offset += EventAndRequestProductionTools.writeString(buffers[1], 0, "main"); // NAME
	int replyLength = offset + RequestManager.HEADERLEN;
	RequestManager.writeReplyHeader(buffers[0], replyLength, reqID, (short)errorCode);
	// Send the reply
	reply(buffers[0],buffers[1],replyLength);
}

public String toString(){
return super.toString();
}

} //EndClass
