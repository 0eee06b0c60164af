/*
 * Throws an exception object in a target thread. It reads the thread ID at offset 0 and the
 * exception ID at offset 4, passes both to throwException, and replies with a bare header.
 */
package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

public class ThreadStop extends RequestManager {

	public int threadId,exceptionId;

	public ThreadStop(RequestMediator mediator) {
		super(mediator);
	}

	public void manageRequest(int reqID, int length, byte[][] bufs) {
	
		threadId = BitManipulation.getInt(bufs[1],0, true);
		exceptionId = BitManipulation.getInt(bufs[1],4, true);
		
		short error = 0;

		int status= EventAndRequestState.throwException(threadId,exceptionId);
		// Only -1 becomes an error (INVALID_THREAD); any other status counts as success.
		if (status == -1) {
			error = jdwp.Error.INVALID_THREAD;
		}
		writeReplyHeader(bufs[0], RequestManager.HEADERLEN, reqID, error);

		reply(bufs[0], bufs[1], RequestManager.HEADERLEN);

	}

	
	public String toString() {
		return super.toString();
	}
}
