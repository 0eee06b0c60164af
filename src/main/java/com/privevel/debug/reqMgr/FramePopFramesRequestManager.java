/*
 * Answers the JDWP PopFrames command. It reads the thread ID at offset 0 and the frame at offset
 * 8, asks EventAndRequestState.popFrames to pop frames up to it, and replies with a header
 * carrying the mapped error.
 */
package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

public class FramePopFramesRequestManager extends RequestManager {

	public int threadID;

	public long frameID;

	public FramePopFramesRequestManager(RequestMediator mediator) {
		super(mediator);
	}

	public void manageRequest(int reqID, int length, byte[][] bufs) {

		threadID = BitManipulation.getInt(bufs[1], 0, true);
		// the frame ID is the thread ID followed by the frame
		frameID = BitManipulation.getInt(bufs[1], 8, true);

		short error = 0;

		// Results -1, -2 and -3 become invalid thread, invalid frame ID and thread not suspended;
		// any other result is treated as success.
		int result = EventAndRequestState.popFrames(threadID, frameID);
		if (result == -1) {
			error = jdwp.Error.INVALID_THREAD;
		}
		else if (result == -2) {
			error = jdwp.Error.INVALID_FRAMEID;
		}
		else if (result == -3) {
			error = jdwp.Error.THREAD_NOT_SUSPENDED;
		}

		writeReplyHeader(bufs[0], RequestManager.HEADERLEN, reqID, error);

		reply(bufs[0], bufs[1], RequestManager.HEADERLEN);

	}

	public String toString() {
		return super.toString();
	}
}
