package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

import jdwp.Misc;
import jdwp.MiscSizes;

/**
 * Writes untagged values into an existing array. The request fields are kept in the public fields
 * below.
 */
public class ArraySetValues
extends RequestManager 
implements Misc, MiscSizes
{

	

	/***************************************************************************
	 * FIELDS
	 */

	/**
	 * As all others methods, it stores the data sent in the request.
	 */
	public int arrayID;

	/**
	 * As all others methods, it stores the data sent in the request.
	 */
	public int fromIndex;

	/**
	 * As all others methods, it stores the data sent in the request.
	 */
	public int length;

	/**
	 * As all others methods, it stores the data sent in the request.
	 */
	public long[] values;

	/***************************************************************************
	 * METHODS
	 */

	/**
	 * Standard constructor
	 * @param mediator The reference to the mediator - simulating a VM - in charge of this request
	 */
	public ArraySetValues(final RequestMediator mediator) {
		super(mediator);
	}

	/**
	 * Data of input    : arrayID (4 bytes) | firstIndex (4 bytes) | number of values (4 bytes) | untagged values
	 * Header of output    : length=11 | id | flags | errorcode
	 * The size of a value is deduced from the data length and the number of values.
	 */
	public void manageRequest(final int id, final int length, final byte[][] buffers) {
		
		// i) Let's get the info value
		byte[] buf = buffers[1]; // to manipulate the data more quickly
		int offset = 0; // offset in 'buf' used to read the values
		final int arrayID = this.arrayID = BitManipulation.getInt(buf, offset, true);
		offset+=4;
		final int fromIndex = this.fromIndex = BitManipulation.getInt(buf, offset, true);
		offset+=4;
		final int noValues = this.length = BitManipulation.getInt(buf, offset, true);
		offset+=4;
		// The internal codes -1 and -2 are translated into JDWP errors after the loop.
		int errorcode = 0;
		final int arrayLength = EventAndRequestState.getArrayLength(arrayID);
		if(arrayLength < 0) {
			errorcode = -1;
		}
		else if(noValues < 0 || fromIndex < 0 || fromIndex > arrayLength
				|| noValues > arrayLength - fromIndex || noValues > length - 4 - 4 - 4) {
			// The last condition requires at least one data byte per value after the 12 bytes of
			// arrayID, firstIndex and count.
			errorcode = -2;
		}
		// On error the values array is empty, so the loop below never touches the array.
		this.values = new long[errorcode == 0 ? noValues : 0];
		// For example, 3 ints in a 24-byte request give (24 - 12) / 3 = 4 bytes each. Only sizes
		// 1, 2, 4 and 8 are decoded.
		final int sizeOfValue = noValues <= 0 ? 0 : (length - 4 - 4 - 4) / noValues;
		for(int i=0; i<this.values.length; i++) {
			long value = 0;
			switch(sizeOfValue) {
			// A single byte is sign-extended into the long.
			case 1:		value = buf[offset++]; break;
			case 2:		value = BitManipulation.getShort(buf, offset, true); offset+=2; break;
			case 4:		value = BitManipulation.getInt(buf, offset, true); offset+=4; break;
			case 8:		value = BitManipulation.getLong(buf, offset, true); offset+=8; break;
			}
			this.values[i] = value;
			// i + fromIndex stays inside the array because of the range check above.
			EventAndRequestState.setArrayValue(arrayID, i+fromIndex, value);
		}
		switch(errorcode) {
		case -2:
			errorcode = jdwp.Error.INVALID_LENGTH;
			break;
		case -1:
			errorcode = jdwp.Error.INVALID_ARRAY;
			break;
		default:
			break;
		}
		
		buf=buffers[0];
		// The reply is the header alone, so its length is HEADERLEN.
		offset = RequestManager.HEADERLEN;
		writeReplyHeader(buf, offset, id, (short)errorcode);
		this.reply(buffers[0], buffers[1], offset);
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
