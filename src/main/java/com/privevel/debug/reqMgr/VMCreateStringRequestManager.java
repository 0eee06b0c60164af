/*
 * Creates a string in the target from the request data, which holds a length int at offset 0
 * followed by the characters. It replies with the new string's ID as a single int.
 */
package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

public class VMCreateStringRequestManager extends RequestManager {

	public String string;

	public VMCreateStringRequestManager(RequestMediator mediator) {
		super(mediator);
	}

	public void manageRequest(int reqID, int length, byte[][] bufs) {
		int id;
				
		byte[] buf = bufs[1];
		
		short error=0;
				
		// The last two arguments are 4 and 4 plus the length int; for a length of 5 they are 4 and
		// 9.
		id = EventAndRequestState.createString(buf, 4, 4 + BitManipulation
				.getInt(buf, 0, true));
				             			
		// An ID of 0 is reported as OUT_OF_MEMORY, and that 0 is still written as the reply data.
		if (id==0) {
			error=jdwp.Error.OUT_OF_MEMORY;
		}
		
		BitManipulation.putInt(buf, 0, true, id);

		buf = bufs[0];
		int replyLength = RequestManager.HEADERLEN + 4;
		
		writeReplyHeader(buf, replyLength, reqID,error);
		reply(bufs[0], bufs[1], replyLength);

	}

	public String toString() {
		return super.toString();
	}
}
