/*
 * Suspends one thread named by the ID at offset 0 of the request data and replies with a header
 * only.
 */
package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

public class ThreadSuspendRequestManager extends RequestManager {

	public int threadID;

	public ThreadSuspendRequestManager(RequestMediator mediator) {
		super(mediator);
	}

	public void manageRequest(int reqID, int length, byte[][] bufs) {

		threadID = BitManipulation.getInt(bufs[1], 0, true);

		short error = 0;

		int result = EventAndRequestState.suspendThread(threadID);
		// The result picks the error: -1 becomes INVALID_OBJECT, -2 becomes INVALID_THREAD, and
		// any other value leaves error at 0.
		if (result == -1) {
			error = jdwp.Error.INVALID_OBJECT;
		}
		else if (result == -2) {
			error = jdwp.Error.INVALID_THREAD;
		}

		writeReplyHeader(bufs[0], RequestManager.HEADERLEN, reqID, error);

		reply(bufs[0], bufs[1], RequestManager.HEADERLEN);

	}

	public String toString() {
		return super.toString();
	}
}
