/*
 * Ends the whole process with the exit code read from offset 0 of the request data; no reply is
 * built, because System.exit does not return normally.
 */
package com.privevel.debug.reqMgr;

import com.sollalix.tools.BitManipulation;

public class VMExitRequestManager extends RequestManager {

	public VMExitRequestManager(RequestMediator mediator) {
		super(mediator);
	}

	public void manageRequest(int reqID, int length, byte[][] bufs) {

		byte[] buf = bufs[1];
		int exitCode = BitManipulation.getInt(buf, 0, true);
		
		System.exit(exitCode);
	}
}
