package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

/**
 * Allows to manage the command 17-1 (ClassObjectReference, ReflectedType): returns the type (<code>ReferenceType</code>) of which this object is the <code>class</code>.
 * 
 */
public class ClassObjectReflectedType extends RequestManager {

	/***************************************************************************
	 * FIELDS
	 */

	/**
	 * Stores the ID of the classObject sent with the request
	 */
	public int classObject;

	/**
	 * The ID of the reflected type
	 */
	public int reflectedType;
	
	/**
	 * The class name
	 */
	public String classname;

	/***************************************************************************
	 * METHODS
	 */

	/**
	 * Standard constructor
	 * @param mediator The reference to the mediator - simulating a VM - in charge of this request 
	 */
	public ClassObjectReflectedType(RequestMediator mediator) {
		super(mediator);
	}

	/**
	 * Data of input    : classObjectID (4 bytes)																	<br>
	 * Header of output    : length=16 (11 on error) | id | flags | errorcode 							<br>
	 * Data                   : type tag (1 byte) | reflected type ID (4 bytes)						<br>
	 */
	public void manageRequest(int id, int length, byte[][] buffers) {
		
		// i) We read the ID of the referenced object
		final byte[] buf = buffers[1]; // to use this buffer exclusively
		
		
		// The class object ID is used as received, with no shift removed.
		final int classObject = BitManipulation.getInt(buf, 0, true); // ID field
		this.classObject = classObject;
		short errorcode = 0;
		int offset = 0;

		final int reflectedType = EventAndRequestState.getTypeIDFromClassObject(classObject); // the reference type ID of which this object is the "class"
		// -1 marks an unknown class object. offset then stays 0, so the reply is the header alone.
		if(reflectedType == -1) { 
			errorcode = jdwp.Error.INVALID_OBJECT;
		}
		else {
			// ii) If everything goes OK, we have to return the reflected type corresponding to the class object
			offset = 0;
			buf[offset++] = EventAndRequestState.getTypeTag(reflectedType); 	// tag type field
			// The +1 shift matches the other type ID replies, so 0 is never sent as a valid ID.
			BitManipulation.putInt(buf, offset, true, reflectedType+1);			// the reference type ID of which this object is the "class"
			offset+=4;
		}

		// iii) We reply simply as specified by the documentation
		final int replyLength = RequestManager.HEADERLEN + offset;
		this.writeReplyHeader(buffers[0], replyLength, id, errorcode);
		this.reply(buffers[0], buf, replyLength);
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
