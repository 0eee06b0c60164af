package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestProductionTools;
import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

/**
 * Allows to manage the command 1-2 (ClassesBySignature): returns all the classes known by the virtual machine
 * which signature is the one given as a parameter.
 * 
 */
public class ClassBySignatureRequestManager extends RequestManager {
	
	/***************************************************************************
	 * FIELDS
	 */
			  
	/** 
	 * Internal field aimed to store the JNI signature sent with the request
	 */
	private String signature = "";

	/**
	 * JDWP internal field aimed to store the classes id returned when the method {@link #manageRequest(int, int, byte[][])} fetches the classes from the virtual machine
	 */
	private int[] ids;
	
		
	/***************************************************************************
	 * METHODS
	 */
	
	/**
	 * Standard constructor
	 * @param mediator The reference to the mediator - simulating a VM - in charge of this request
	 */
	public ClassBySignatureRequestManager(final RequestMediator mediator) { 
		super(mediator);
	}
		
	/**
	 * Manages the command: returns the classes known by the virtual machine which signature is the parameter one.
	 *  Data of input    : signature (string) <br>
	 *  Data of output   : number of classes (4 bytes), then for each class: type tag (1 byte) | type ID (4 bytes) | status (4 bytes) <br>
	 */
	public void manageRequest(final int id, final int length, final byte[][] buffers) {
		
		// i) Let's read and parse the signature
		final byte[] buf = buffers[1]; // to manipulate the data more quickly
		// The signature is read from the start of the request data.
		String signature = EventAndRequestProductionTools.readString(buf, 0);
		// For example, "Ljava/lang/String;" becomes "java/lang/String", while "[I" is kept
		// unchanged.
		final String filteredSignature = (signature.charAt(0)=='[') ? signature : signature.substring(1, signature.length()-1); // array signatures are kept whole; for other types the first and last characters are removed
		// The field keeps the signature as received, not the filtered one.
		this.signature = signature;
		
		// ii) Let's ask the virtual machine for the classes corresponding to this signature
		this.ids = EventAndRequestState.getTypeIDFromName(filteredSignature.toCharArray());
		// A null result is treated as memory exhaustion, and the reply is the header alone with
		// OUT_OF_MEMORY.
		if(ids == null) {
			System.out.println("OutOfMemoryError in JDWP request: grow Java Heap size ");
			writeReplyHeader(buffers[0], RequestManager.HEADERLEN, id, jdwp.Error.OUT_OF_MEMORY);
			reply(buffers[0], buffers[1], RequestManager.HEADERLEN);
			return;
		}

		// iii) Let's answer now: number of ids, then ids, etc.
		int off = 0; // offset to write in the buffer buf
		final int size = ids.length;
		// Both branches write the count, so an empty result still yields 4 data bytes.
		if(size==0) {
			BitManipulation.putInt(buf, off, true, 0);
			off += 4;
		}else {
			BitManipulation.putInt(buf, off, true, size);
			off += 4;
			// The loop runs from the last ID to the first, so classes are listed in reverse order
			// of the returned array.
			for(int i=size; --i>=0;) {
				final int typeID = ids[i];
				byte typeTag = EventAndRequestState.getTypeTag(typeID);
				buf[off++] = typeTag; // the type tag: interface, class or array
				// The +1 shift matches AllClassesRequestManager; requests carrying this ID must
				// subtract 1.
				BitManipulation.putInt(buf, off, true, typeID+1); // the type ID; 0 is never a valid id
				off += 4;
				final int status = EventAndRequestState.getInitializationStatus(typeID);
				BitManipulation.putInt(buf, off, true, status); // the initialization status
				off += 4;
			}
		}
		
		// iv) Reply
		final int replyLength = off + RequestManager.HEADERLEN;
		writeReplyHeader(buffers[0], replyLength, id, (short)0);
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
