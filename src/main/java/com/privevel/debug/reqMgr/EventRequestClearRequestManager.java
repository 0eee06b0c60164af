/*
 * Answers the JDWP Clear command. It reads a one-byte event kind and a big-endian four-byte
 * request ID from the request data, clears that request through the dispatcher, and replies with a
 * header carrying the error code.
 */
package com.privevel.debug.reqMgr;

import com.privevel.debug.reqMgr.event.EventDispatcher;
import com.sollalix.tools.BitManipulation;

/**
 * EventRequest Command 2.
 * <br> Clears an event request.
 */
public class EventRequestClearRequestManager extends RequestManager {

	public int eventKind;

	public int requestID;

	public EventRequestClearRequestManager(RequestMediator mediator) {
		super(mediator);
	}

	public void manageRequest(int reqID, int length, byte[][] bufs) {

		eventKind = EventRequestSetRequestManager.toISTEvent(bufs[1][0]);
		requestID = BitManipulation.getInt(bufs[1], 1, true);

		short error = 0;

		// An event kind with no VM counterpart clears nothing and is answered with
		// INVALID_EVENT_TYPE.
		if (eventKind == -1) {
			error = jdwp.Error.INVALID_EVENT_TYPE;
		}
		else {
			EventDispatcher.clearRequest(eventKind, requestID);
		}

		writeReplyHeader(bufs[0], RequestManager.HEADERLEN, reqID, error);

		reply(bufs[0], bufs[1], RequestManager.HEADERLEN);

	}

	public String toString() {
		return super.toString();
	}
}
