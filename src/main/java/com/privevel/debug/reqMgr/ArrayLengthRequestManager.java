package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

/**
 * Allows to manage the command 13-1 (ArrayReference, Length): returns the number of components in a given array.
 * 
 */
public class ArrayLengthRequestManager extends RequestManager {

	/***************************************************************************
	 * FIELDS
	 */

	/**
	 * Stores the ID of the array read by the method {@link #manageRequest(int, int, byte[][])}
	 */
	public int arrayID;

	/***************************************************************************
	 * METHODS
	 */

	/**
	 * Standard constructor
	 * @param mediator The reference to the mediator - simulating a VM - in charge of this request
	 */
	public ArrayLengthRequestManager(final RequestMediator mediator) {
		super(mediator);
	}

	/**
	 * Header of input    : length=15 | id | flags | cmdset=13 | cmd=1 
	 * Data                   : arrayID (4 bytes)
	 * Header of output    : length=15 | id | flags | errorcode 
	 * Data                   : array length (4 bytes)
	 */
	public void manageRequest(final int id, final int length, final byte[][] buffers) {
		
		// i) Let's read the id of the array we want to know the length
		final int offset_arrayID = 0;
		final byte[] buf = buffers[1]; // to manipulate this buffer directly
		// The request buffer is reused for the reply, so the array ID at offset 0 is overwritten
		// by the length once it has been read.
		final int arrayID = BitManipulation.getInt(buf, offset_arrayID, true);

		// ii) Let's retrieve the length of this array
		short errorcode = 0;
		int arrayLength;
		// A negative length from EventAndRequestState marks an unknown array.
		if((arrayLength = EventAndRequestState.getArrayLength(arrayID)) < 0) {
			errorcode = jdwp.Error.INVALID_ARRAY;
		}

		// iii) Let's put this data in the output and reply
		BitManipulation.putInt(buf, offset_arrayID, true, arrayLength);
		// The reply always declares 4 data bytes, whether or not an error code is set.
		int replyLength = RequestManager.HEADERLEN + 4;
		writeReplyHeader(buffers[0], replyLength, id, errorcode);
		this.arrayID = arrayID;
		reply(buffers[0], buffers[1], replyLength);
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
