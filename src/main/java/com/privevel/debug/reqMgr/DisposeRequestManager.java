package com.privevel.debug.reqMgr;

import com.privevel.debug.DebugThread;
import com.privevel.debug.EventAndRequestState;
import com.privevel.debug.reqMgr.event.EventDispatcher;

import jdwp.ISTEvents;

/**
 * Ends the session with the current debugger: its event requests are
 * cleared, the VM is resumed and the debug thread goes back to its
 * connection state, waiting for the next debugger.
 */
public class DisposeRequestManager extends RequestManager {

	public DisposeRequestManager(RequestMediator mediator) {
		super(mediator);
	}

	public void manageRequest(int reqID, int length, byte[][] bufs) {

		// Dispose is answered with a bare header before any request is cleared or the VM resumed.
		writeReplyHeader(bufs[0], RequestManager.HEADERLEN, reqID, (short) 0);
		reply(bufs[0], bufs[1], RequestManager.HEADERLEN);

		// Clears every kind, counting down from NbISTEvents - 1 to 0, so no request of this
		// debugger outlives the session.
		int eventKind = ISTEvents.NbISTEvents;
		while (--eventKind >= 0) {
			EventDispatcher.clearAllRequests(eventKind);
		}
		EventAndRequestState.resumeVM();
		// again while a thread stays suspended: it was suspended several times
		int[] threadIDs = EventAndRequestState.allThreadsIds();
		for (int i = 0; i < threadIDs.length; i++) {
			while (EventAndRequestState.getSuspendCount(threadIDs[i]) > 0) {
				EventAndRequestState.resumeVM();
			}
		}

		// Moved on last, so the next debugger finds no requests and a running VM.
		DebugThread.debugThread.state.nextState();
	}

	public String toString() {
		return super.toString();
	}
}
