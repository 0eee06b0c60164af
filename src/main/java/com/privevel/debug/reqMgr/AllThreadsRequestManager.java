package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

/**
 * Allows to manage the command 1-4 (AllThreads): returns all the threads currently running in the debugged VM.
 * 
 */
public class AllThreadsRequestManager extends RequestManager {

	/***************************************************************************
	 * FIELDS
	 */

	/**
	 * Stores the IDs of the threads retrieved when the method {@link #manageRequest(int, int, byte[][])} computes their informations
	 */
	public int[] thrIDs;

	/***************************************************************************
	 * METHODS
	 */

	/**
	 * Standard constructor
	 * @param mediator The reference to the mediator - simulating a VM - in charge of managing this request 
	 */
	public AllThreadsRequestManager(final RequestMediator mediator) {
		super(mediator);
	}
	
	/**
	 * Manages the command: returns the IDs of all the threads
	 * Header of output    : length=11+4+4*noThreads | id | flags | errorcode=0 0 
	 * Data                   : noThreads (4 bytes) | thread ID (4 bytes) per thread
	 */
	public void manageRequest(final int id, final int cmdlen, final byte[][] buffers) {
		
		// i) Let's count how many threads we have, and their id
		this.thrIDs = EventAndRequestState.allThreadsIds();
		final int nbThreads = thrIDs.length;
		
		// ii) Let's write the length of the reply and its ID
		final int allThreadsReplyDataLength = 4 + 4*nbThreads; // 4=how many threads, then 4 bytes per thread ID
		final int replyLength = RequestManager.HEADERLEN + allThreadsReplyDataLength;
		// The header can be written before the data because the length depends only on the thread
		// count.
		writeReplyHeader(buffers[0], replyLength, id, (short)0);		
		
		// iii) Let's write out the data in the reply
		byte[] buf = buffers[1]; 	// to manipulate the data more quickly
		int offset = 0; 			// offset in 'buf' used to write out some interesting values
		BitManipulation.putInt(buf, offset, true, nbThreads);
		offset += 4;
		for(int i=-1; ++i<nbThreads;) {
			// Thread IDs are sent as stored, without the +1 shift applied to type IDs.
			BitManipulation.putInt(buf, offset, true, thrIDs[i]);
			offset += 4;
		}
		
		// iv) Send the reply
		this.reply(buffers[0], buffers[1], replyLength);
	}


	
	/**
	 * Returns some information about this instance as a <code>String</code>.<br>
	 * Standard implementation: quite the same than the superclass except we mention the <code>RequestManager</code>'s name.
	 * @return Some information about this instance as a <code>String</code>
	 */
	@Override
	public String toString() {
		return super.toString();
	}
	
}
