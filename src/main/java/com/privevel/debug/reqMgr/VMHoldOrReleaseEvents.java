/*
 * One class serves both hold and release: the flag fixed at construction is passed to holdEvents
 * on every request, followed by a header-only success reply.
 */
package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;

public class VMHoldOrReleaseEvents extends RequestManager {

	private boolean hold;

	public VMHoldOrReleaseEvents(RequestMediator mediator, boolean hold) {
		super(mediator);
		this.hold = hold;
	}

	public void manageRequest(int reqID, int length, byte[][] bufs) {
		
		EventAndRequestState.holdEvents(hold);

		writeReplyHeader(bufs[0], RequestManager.HEADERLEN, reqID, (short) 0);

		reply(bufs[0], bufs[1], RequestManager.HEADERLEN);
	}

}
