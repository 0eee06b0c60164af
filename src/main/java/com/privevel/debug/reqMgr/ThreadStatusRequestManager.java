/*
 * Reports a thread's status and suspend state, which getThreadStatus returns packed into one int.
 * The two parts are written as two ints over the request data; a negative result gives
 * INVALID_THREAD and no data.
 */
package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

public class ThreadStatusRequestManager extends RequestManager {

	int threadID;

	int threadStatus = -1;

	int suspendStatus = -1;

	String[] thStatStr = { "ZOMBIE", "RUNNING", "SLEEP", "MONITOR", "WAIT" };

	public ThreadStatusRequestManager(RequestMediator mediator) {
		super(mediator);
	}

	public void manageRequest(int reqID, int length, byte[][] bufs) {

		byte[] buf = bufs[1];
		threadID = BitManipulation.getInt(buf, 0, true);

		int off = 0;
		int error = 0;

		int status = EventAndRequestState.getThreadStatus(threadID);

		if (status >= 0) {
			// The low three bits hold the thread status and bit 3 holds the suspend flag; for
			// example, a packed 10 (binary 1010) gives status 2 and suspend 1.
			threadStatus = status & 7;
			suspendStatus = (status >> 3) & 1;
			BitManipulation.putInt(buf, off, true, threadStatus);
			off += 4;
			BitManipulation.putInt(buf, off, true, suspendStatus);
			off += 4;
		} else {
			error = jdwp.Error.INVALID_THREAD;
		}

		// On error off stays 0, so the reply is a bare header.
		int replyLength = RequestManager.HEADERLEN + off;
		writeReplyHeader(bufs[0], replyLength, reqID, (short) error);
		reply(bufs[0], bufs[1], replyLength);
	}

	public String toString() {
		return super.toString();
	}
}
