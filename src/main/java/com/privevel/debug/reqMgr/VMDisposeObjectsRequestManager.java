/*
 * Releases object handles. The request data is a count followed by that many pairs of ints, a
 * handle and then a reference count. Each handle is passed to disposeObject before a header-only
 * success reply.
 */
package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

public class VMDisposeObjectsRequestManager extends RequestManager {

	

	public VMDisposeObjectsRequestManager(RequestMediator mediator) {
		super(mediator);
	}

	public void manageRequest(int reqID, int length, byte[][] bufs) {
		
		byte[] buf = bufs[1];

		int requests=BitManipulation.getInt(buf, 0, true);
		int off=4;
		
		int i=requests;
		// The pre-decrement runs the body exactly requests times, and a count of 0 or less skips
		// it; a count of 2 reads pairs at offsets 4/8 and 12/16.
		while (--i>=0) {
			int objectHandle=BitManipulation.getInt(buf, off, true);
			off+=4;
			BitManipulation.getInt(buf, off, true); // reference count, ignored
			off+=4;
			EventAndRequestState.disposeObject(objectHandle);
		}

		
		writeReplyHeader(bufs[0], RequestManager.HEADERLEN, reqID, (short) 0);
		reply(bufs[0], bufs[1], RequestManager.HEADERLEN);

	}



}
