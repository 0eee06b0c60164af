/*
 * Answers a thread-name request. It reads a thread ID from offset 0 of the request data in bufs[1]
 * and looks up its name ID through EventAndRequestState. A result of -1 gives INVALID_THREAD, 0
 * gives "anonymous", and any other value is read as a stored string. The name is then written back
 * into bufs[1], the header goes into bufs[0], and both are sent.
 */
package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestProductionTools;
import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

public class ThreadNameRequestManager extends RequestManager {

	int threadID;

	String name;

	public ThreadNameRequestManager(RequestMediator mediator) {
		super(mediator);
	}

	public void manageRequest(int reqID, int length, byte[][] bufs) {

		byte[] buf = bufs[1];
		threadID = BitManipulation.getInt(buf, 0, true);

		short error = 0;

		String name = null;

		int threadNameId = EventAndRequestState.getThreadNameID(threadID);

		if (threadNameId == -1) {
			error = jdwp.Error.INVALID_THREAD;
		} else if (threadNameId == 0) {
			name = "anonymous";
		} else {
			int sLength = EventAndRequestState.getStringLength(threadNameId);
			if (sLength < 0) {
				error = jdwp.Error.INVALID_STRING;
			} else {
				// The array is sized from the reported length and filled from offset 0; a negative
				// length was already turned into INVALID_STRING above.
				byte[] threadName = new byte[sLength];
				if (!EventAndRequestState.getStringChars(threadNameId,
						threadName, 0)) {
					error = jdwp.Error.INVALID_STRING;
				} else {
					name = new String(threadName);
				}
			}
		}

		// The name overwrites the request data at offset 0, which works only because the thread ID
		// was already read into threadID.
		int off = EventAndRequestProductionTools.writeString(bufs[1], 0, name);

		int replyLength = RequestManager.HEADERLEN + off;

		writeReplyHeader(bufs[0], replyLength, reqID, error);

		this.name = name;

		reply(bufs[0], bufs[1], replyLength);
	}

	public String toString() {
		return super.toString();
	}
}
