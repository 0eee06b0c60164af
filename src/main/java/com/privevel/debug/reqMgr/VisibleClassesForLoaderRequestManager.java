/*
 * Lists the classes visible to one class loader. It scans every class ID and keeps those whose
 * loader equals the requested ID or is 0. Each kept class is written into the request buffer as a
 * type-tag byte plus an ID, after a count slot.
 */
package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

public class VisibleClassesForLoaderRequestManager extends RequestManager {

	public int loaderId;

	public VisibleClassesForLoaderRequestManager(RequestMediator mediator) {
		super(mediator);
	}

	public void manageRequest(int reqID, int length, byte[][] bufs) {

		byte[] buf = bufs[1];
		loaderId = BitManipulation.getInt(buf, 0, true);

		// the classes whose loader is the given one, and those of the bootstrap loader, seen by every loader
		final int[] classIDs = EventAndRequestState.allClassesIds();
		int nbClasses = 0;
		// Data starts at 4 to leave room for the count, which is known only after the loop;
		// writing it at offset 0 overwrites the loader ID, which was already read.
		int off = 4;
		for (int i = -1; ++i < classIDs.length;) {
			final int classID = classIDs[i];
			final int loader = EventAndRequestState.getClassLoaderByTypeID(classID);
			if (loader == loaderId || loader == 0) {
				buf[off++] = EventAndRequestState.getTypeTag(classID);
				// The sent ID is the internal one plus one, so class 0 goes out as 1; each entry
				// takes 5 bytes, so n classes give off = 4 + 5n.
				BitManipulation.putInt(buf, off, true, classID + 1);
				off += 4;
				nbClasses++;
			}
		}
		BitManipulation.putInt(buf, 0, true, nbClasses);

		int replyLength = RequestManager.HEADERLEN + off;
		writeReplyHeader(bufs[0], replyLength, reqID, (short) 0);
		reply(bufs[0], bufs[1], replyLength);
	}

	public String toString() {
		return super.toString();
	}
}
