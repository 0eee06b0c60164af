/*
 * Suspends the whole target through EventAndRequestState.suspendVM, then sends a header-only reply
 * that always reports success.
 */
package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;

public class VMSuspendRequestManager  extends 	RequestManager{

	
	public VMSuspendRequestManager(RequestMediator mediator){
		super(mediator);
	}
			
	public void manageRequest( int reqID, int length, byte[][]bufs) {
		EventAndRequestState.suspendVM();
		
		writeReplyHeader(bufs[0],RequestManager.HEADERLEN,reqID, (short)0);

		reply(bufs[0],bufs[1],RequestManager.HEADERLEN);
	}

}
