package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

import jdwp.Misc;
import jdwp.MiscSizes;
import jdwp.Value;

/**
 * Allows to manage the command 13-2 (ArrayReference, GetValues): returns the values
 * for a number of cells of a specified array.
 * 
 */
public class ArrayGetValuesRequestManager extends RequestManager implements Misc, MiscSizes {

	/***************************************************************************
	 * FIELDS
	 */

	public int arrayID;


	/***************************************************************************
	 * METHODS
	 */

	/**
	 * Standard constructor
	 * @param mediator The reference to the mediator - simulating a VM - in charge of this request
	 */
	public ArrayGetValuesRequestManager(RequestMediator mediator) {
		super(mediator);
	}


	/**
	 * Input data  : arrayID (4 bytes) | firstIndex (4 bytes) | length (4 bytes)<br>
	 * Output data : type tag (1 byte) | int (4 bytes) | values<br>
	 * Values of primitive types are written untagged, the other ones are tagged.
	 */
	public void manageRequest(int id, int length, byte[][] buffers) {
		
		// i) Let's read the request values
		final int offset_arrayID = 0;
		final int offset_firstIndex = offset_arrayID + 4;
		final int offset_length = offset_firstIndex + 4;
		byte[] buf = buffers[1]; // Let's use this buffer directly
		// The local arrayID shadows the field, which is assigned only just before replying.
		int arrayID = BitManipulation.getInt(buf, offset_arrayID, true); // big-endian, as required by JDWP
		final int firstIndex = BitManipulation.getInt(buf, offset_firstIndex, true);
		// The length parameter is overwritten with the number of values requested.
		length = BitManipulation.getInt(buf, offset_length, true);

		// The requested range must lie inside the array
		final int arrayLength = EventAndRequestState.getArrayLength(arrayID);
		short errorcode = 0;
		if(arrayLength < 0) {
			errorcode = jdwp.Error.INVALID_ARRAY;
		}
		else if(firstIndex < 0 || firstIndex > arrayLength) {
			errorcode = jdwp.Error.INVALID_INDEX;
		}
		else if(length < 0 || length > arrayLength - firstIndex) {
			errorcode = jdwp.Error.INVALID_LENGTH;
		}
		if(errorcode != 0) {
			// Error replies carry only the header, with no data.
			writeReplyHeader(buffers[0], RequestManager.HEADERLEN, id, errorcode);
			this.arrayID = arrayID;
			reply(buffers[0], buffers[1], RequestManager.HEADERLEN);
			return;
		}

		// ii) Let's retrieve the values of the array
		final int values[] = new int[2+length*3]; // 2 leading cells, then up to 3 cells per value: type tag + 2 ints of the long representing the value
		final int resLength = EventAndRequestState.getArrayValues(arrayID, firstIndex, length, values);
			
		// The reply data starts with the element tag byte and the 4-byte count, so the values
		// begin at offset 5.
		byte tag = buf[0] = (byte)values[0]; // The type of values we are going to store
		BitManipulation.putInt(buf, 1, true, values[1]);
		int off = 5;
			
		// iii) Now let's put the retrieved values in the output
		int i;
		final Value val = new Value();
		switch(tag) {
		case 'B':
		case 'C':
		case 'D':
		case 'F':
		case 'I':
		case 'J':
		case 'S':
		case 'Z':
			// Primitive arrays hold 2 cells per value, high word first. resLength is the number of
			// cells filled, and the bound keeps i+1 inside it.
			for(i=2; i<resLength-1; i+=2) {
				// The low word is masked so its sign extension cannot overwrite the high word. A
				// low cell of -1 contributes 0xFFFFFFFF, not -1L.
				final long data = ((long)values[i]<<32) | (values[i+1] & 0xFFFFFFFFL);
				val.init(tag, data);
				off = val.put(buf, off, false); 
			}
			break;
		default:
			// Every other tag means 3 cells per value with the value's own tag first, so each
			// value is written tagged.
			for(i=2; i<resLength-2; i+=3) {
				tag = ((byte)(values[i]));
				final long data = ((long)values[i+1]<<32) | (values[i+2] & 0xFFFFFFFFL);
				val.init(tag, data);
				off = val.put(buf, off, true); 
			}
			break;
		}

		// iv) Let's reply
		buf = buffers[0];
		final int replyLength = RequestManager.HEADERLEN + off; 
		writeReplyHeader(buf,  replyLength, id, (short)0);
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
