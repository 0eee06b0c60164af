/*
 * Answers the JDWP IDSizes command with five big-endian ints. They give the field, method, object,
 * reference type and frame ID sizes, in that order.
 */
package com.privevel.debug.reqMgr;

import com.sollalix.tools.BitManipulation;

public class IDSizeRequestManager extends RequestManager {

	public IDSizeRequestManager(RequestMediator mediator) {
		super(mediator);
	}

	public void manageRequest(int reqID, int length, byte[][] bufs) {

		byte[] buf = bufs[1];
		BitManipulation.putInt(buf, 0, true, FieldIDSize);
		BitManipulation.putInt(buf, 4, true, MethodIDSize);
		BitManipulation.putInt(buf, 8, true, ObjectIDSize);
		BitManipulation.putInt(buf, 12, true, ReferenceIDSize);
		BitManipulation.putInt(buf, 16, true, FrameIDSize);

		// Five four-byte ints make a 20-byte body after the header.
		int replyLength = RequestManager.HEADERLEN + 20;
		writeReplyHeader(bufs[0], replyLength, reqID, (short) 0);
		reply(bufs[0], bufs[1], replyLength);
	}

	public String toString() {
		return super.toString();
	}
}
