/*
 * Answers a ThreadReference Frames request. It reads the thread ID, start frame and frame count
 * from the data buffer, validates them, and fetches frame records from EventAndRequestState into a
 * flat long array. Each record is encoded as the thread ID, the record's first entry and a
 * Location. The reply starts with the frame count. Validation errors leave only the header, but a
 * failed fetch sends a zero count.
 */
package com.privevel.debug.reqMgr;

import com.privevel.debug.DebugThread;
import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

import jdwp.Location;

/**
 * ThreadReference Command 6.
 * <br> Returns the current call stack of a thread.
 */
public class ThreadFramesRequestManager extends RequestManager {

	/** Stores the result of one execution, for inspection only. */
	public int threadID;
	public int nbFrames;
	public int startFrame;


	public ThreadFramesRequestManager(RequestMediator mediator) {
			super(mediator);
	}

	public void manageRequest(int reqID, int reqLength, byte[][] buffers) {
		byte[] replyData = buffers[1]; // reqData

		int offset = 0;
		int threadID = BitManipulation.getInt(replyData, offset, true);
		this.threadID = threadID;
		offset += 4;
		int startFrame = BitManipulation.getInt(replyData, offset, true);
		this.startFrame = startFrame;
		offset += 4;
		short errorCode = 0;

		int numFrames = BitManipulation.getInt(replyData, offset, true);
		this.nbFrames = numFrames;

		// -1 requests all frames from startFrame on
		if (startFrame < 0) {
			errorCode = jdwp.Error.INVALID_INDEX;
			offset = 0;
		}
		else if (numFrames == -1) {
			// A count of -1 means every frame from startFrame on: with 5 frames and startFrame 2
			// this gives 3, and a startFrame past the end goes negative and is rejected below.
			numFrames = EventAndRequestState.getNbStackFrames(threadID);
			if (numFrames == -1) {
				errorCode = jdwp.Error.INVALID_THREAD;
				offset = 0;
			}
			else numFrames -= startFrame;
		}
		if (errorCode == 0 && numFrames < 0) {
			errorCode = jdwp.Error.INVALID_INDEX;
			offset = 0;
		}
		// Must take care not to return too many frames
		if (numFrames > 1000) numFrames = 1000;

		if (errorCode == 0) {
			final int elementsByFrame = Threads_FrameWidth;
			long[] frames = new long[elementsByFrame * numFrames];
			int nb = EventAndRequestState.getFrames(threadID, frames, startFrame, numFrames);
			if (nb < 0) {
					BitManipulation.putInt(replyData, 0, true, 0);
					offset = 4;
					errorCode = jdwp.Error.INVALID_THREAD;
			}
			else {
				offset = 0;
				if (nb < numFrames) {
					DebugThread.debug("Retrieved " + (numFrames - nb) + " less frames than requested");
					// A shortfall shrinks the count written next, so it matches the number of
					// frames actually encoded.
					numFrames = nb;
				}
				BitManipulation.putInt(replyData, offset, true, numFrames);
				offset += 4;
				int i = -1;
				// each frame takes elementsByFrame entries: frameID, then the location
				while (++i < elementsByFrame * numFrames) {
					BitManipulation.putInt(replyData, offset, true, threadID);
					offset += 4;
					BitManipulation.putInt(replyData, offset, true, (int)frames[i]);
					offset += 4;
					// Five more entries follow the first, cast to a byte, three ints and a long to
					// build the Location, so each pass of the loop consumes six array entries.
					Location location = new Location(
						(byte)frames[++i],
						(int)frames[++i],
						(int)frames[++i],
						(int)frames[++i],
						frames[++i]);
					offset = location.put(replyData, offset);
				}
			}
		}

		// Prepare the reply
		int replyLength = RequestManager.HEADERLEN + offset;
		RequestManager.writeReplyHeader(buffers[0], replyLength, reqID, errorCode);
		reply(buffers[0], buffers[1], replyLength);
	}

	public String toString() {
		return super.toString();
}

} //EndClass
