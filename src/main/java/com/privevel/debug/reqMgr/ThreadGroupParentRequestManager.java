package com.privevel.debug.reqMgr;

import com.sollalix.tools.BitManipulation;

/**
 * ThreadGroup Command 2.
 * Returns parent thread group id.
 *
 * 1. 0 threadgroup
 *
 */
public class ThreadGroupParentRequestManager extends RequestManager {

public ThreadGroupParentRequestManager(RequestMediator mediator) {
	super(mediator);
}

/**
 * The request is not read; every group gets the same answer.
 */
public void manageRequest(int reqID, int reqLen, byte[][] buffers) {
	// Prepare the reply
	short errorCode = 0;
	int replyLength = 4 + RequestManager.HEADERLEN;
	// 0 is the null object ID, meaning the group has no parent.
	BitManipulation.putInt(buffers[1],0,true,0);
	writeReplyHeader(buffers[0], replyLength, reqID,errorCode);
	// Send the reply
	reply(buffers[0],buffers[1],replyLength);
}

/**
 * Returns a String representation of this request manager.
 * @return The class name followed by " request "
 */
public String toString(){
return super.toString();
}
} //EndClass
