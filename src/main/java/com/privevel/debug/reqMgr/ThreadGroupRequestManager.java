package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

/**
 * ThreadReference Command 5.
 * 1) threadGroupID
 *
 * Replies the same placeholder thread group ID for every thread.
 *
 */
public class ThreadGroupRequestManager extends RequestManager {

	/** Stores the result of one execution, for inspection only. */
	public int threadID;

public ThreadGroupRequestManager(RequestMediator mediator) {
	super(mediator);
}

public void manageRequest(int reqID, int reqLength, byte[][] buffers) {
        byte[] replyData = buffers[1]; // reqData

        // Prepare the reply
	short errorCode = 0;
	int replyLength = 4 + RequestManager.HEADERLEN;

	// getting info about the thread group
	int offset = 0;
	// The thread ID is only stored; the answer does not depend on it.
	threadID = BitManipulation.getInt(replyData,offset,true);

	// prepare reply
	try {
		// The ID comes from a single shared object, so every thread reports the same group ID.
		int threadGroupID = EventAndRequestState.getID(ThreadGroupObject);
	        BitManipulation.putInt(replyData,0,true,threadGroupID);
	}
	catch(ClassCastException cce) {
                // The exception type selects the error: ClassCastException gives INVALID_THREAD
                // and NullPointerException gives INVALID_OBJECT. The reply length stays header
                // plus 4 either way.
                errorCode = jdwp.Error.INVALID_THREAD;
	}
	catch(NullPointerException npe) {
                errorCode = jdwp.Error.INVALID_OBJECT;
	}
	// Send the reply
	writeReplyHeader(buffers[0],replyLength,reqID,errorCode);	
        reply(buffers[0],buffers[1],replyLength);
}

private static final Object ThreadGroupObject = new Object();

/**
 * Returns a String representation of this request manager.
 * @return The class name followed by " request "
 */
public String toString(){
return super.toString();
}
}
