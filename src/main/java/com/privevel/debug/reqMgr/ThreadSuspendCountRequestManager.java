/*
 * Returns a thread's suspend count as one int in the reply data, so the reply length is always
 * HEADERLEN plus 4.
 */
package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

public class ThreadSuspendCountRequestManager extends RequestManager {

	public int threadID;
	public int suspendCount;

	public ThreadSuspendCountRequestManager(RequestMediator mediator) {
		super(mediator);
	}

	public void manageRequest(int reqID, int length, byte[][] bufs) {

		byte[] buf = bufs[1];

		threadID = BitManipulation.getInt(buf, 0, true);

		short error = 0;

		int replyLength = RequestManager.HEADERLEN+4;
		int suspendCount = EventAndRequestState.getSuspendCount(threadID);
		// -1 marks an unknown thread, but that -1 is still written as the data, so the reply
		// length is the same with or without the error.
		if (suspendCount == -1) {
			error = jdwp.Error.INVALID_THREAD;
		}

		BitManipulation.putInt(bufs[1],0,true,suspendCount);
		
		writeReplyHeader(bufs[0], replyLength, reqID, error);
		
		// The local suspendCount shadows this field, so the explicit this is needed to keep the
		// last count.
		this.suspendCount=suspendCount;
		
		reply(bufs[0], bufs[1], replyLength);

	}

	public String toString() {
		return super.toString();
	}
}
