/*
 * Answers the JDWP ClearAllBreakpoints command. It clears the breakpoint kind through
 * EventDispatcher.clearAllRequests, then sends a reply made of the header alone, with error code
 * 0.
 */
package com.privevel.debug.reqMgr;

import com.privevel.debug.reqMgr.event.EventDispatcher;

import jdwp.ISTEvents;

/**
 * EventRequest Command 3.
 * <br> Clears all the breakpoint requests.
 */
public class EventRequestClearAllBreakpointsRequestManager extends RequestManager {

	public EventRequestClearAllBreakpointsRequestManager(RequestMediator mediator) {
		super(mediator);
	}

	public void manageRequest(int reqID, int length, byte[][] bufs) {
		EventDispatcher.clearAllRequests(ISTEvents.ISTBreakpointEvent);

		writeReplyHeader(bufs[0], RequestManager.HEADERLEN, reqID, (short) 0);

		reply(bufs[0], bufs[1], RequestManager.HEADERLEN);
	}

	public String toString() {
		return super.toString();
	}
}
