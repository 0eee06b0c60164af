package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

/**
 * Allows to manage the command 4-1 (ArrayType, NewInstance): creates a new array object of this type
 * with a given length.
 * 
 */
public class ArrayNewInstanceRequestManager extends RequestManager {

	/***************************************************************************
	 * FIELDS
	 */

	/**
	 * Stores the ID of the array type retrieved from the request
	 */
	public int arrayTypeID;

	/**
	 * Stores the length of the new array retrieved from the request
	 */
	public int arrayLength;
	
	/***************************************************************************
	 * METHODS
	 */

	/**
	 * Standard constructor
	 * @param mediator The reference to the mediator - simulating a VM - in charge of this request 
	 */
	public ArrayNewInstanceRequestManager(RequestMediator mediator) {
		super(mediator);
	}

	/**
	 * Header of input    : length=19 | id | flags | cmdset=4 | cmd=1
	 * Data                   : arrayTypeID (4 bytes) | length (4 bytes)
	 * Header of ouput    : length=16 | id | flags | errorcode
	 * Data                   : tag '[' (1 byte) | new array ID (4 bytes)
	 */																																
	public void manageRequest(int id, int len, byte[][] buffers) {

		// i) Let's read the values sent with the request
		final byte[] buf = buffers[1]; // to use this buffer directly
		int offset = 0;
		this.arrayTypeID = BitManipulation.getInt(buf, offset, true);
		offset += 4;
		this.arrayLength = BitManipulation.getInt(buf, offset, true);

		// ii) Let's create the new array
		short errorcode = 0;
		int newArray;
		// newArray returns -1 or -2 on failure, and both map to INVALID_ARRAY. Any other result is
		// taken as the new array's ID.
		switch((newArray = EventAndRequestState.newArray(this.arrayTypeID, this.arrayLength))) {
		case -1: case -2: errorcode = jdwp.Error.INVALID_ARRAY;
			break;
		default:
			break;
		}

		// iii) Let's return the id of the new array and finalize the reply
		buf[offset=0] = '['; // array tag
		BitManipulation.putInt(buf, ++offset, true, newArray);
		int replyLength = RequestManager.HEADERLEN + offset + 4;
		writeReplyHeader(buffers[0], replyLength, id, errorcode);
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
