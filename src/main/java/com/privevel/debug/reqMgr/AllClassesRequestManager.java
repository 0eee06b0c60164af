package com.privevel.debug.reqMgr;

import com.privevel.debug.DebugThread;
import com.privevel.debug.EventAndRequestProductionTools;
import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

/**
 * Allows to manage the command 1-3 (AllClasses): returns all the classes known by the virtual machine.
 * 
 */
public class AllClassesRequestManager extends RequestManager {

	/***************************************************************************
	 * FIELDS
	 */

	StringBuilder sb;

	/**
	 * Standard constructor
	 * @param mediator The reference to the mediator - simulating a VM - in charge of this request 
	 */
	public AllClassesRequestManager(final RequestMediator mediator) {
		super(mediator);
	}

	/**
	 * Manages the request
	 * 
	 * Header of reception : length=11 11 11 11 | id=22 22 22 22 | flags=33 | cmdset=44 | cmd=55 
	 * Data : 
	 * Header of output    : length=11 11 11 11 | id=22 22 22 22 | flags=33 | errorcode=55 55
	 * Data                   : noClasses=numberClasses=11 11 11 11 ( refTypeTag=211 | typeId=222 222 222 222 | signature=333 a*(signature) |status=44 44 44 44 ) times
	 */
	public void manageRequest(final int id, final int length, final byte[][] buffers) {

		// i) Let's retrieve the classes handled by the virtual machine we simulate
		final int[] classIDs = EventAndRequestState.allClassesIds();
		// An empty class list yields a reply holding only the count 0, which is 4 data bytes.
		int nbClasses = classIDs.length;

		// ii) Let's write out classes id + some information about them
		byte[] buf = buffers[1]; // to manipulate the data more quickly
		int off = 0; // offset in 'buf' used to write out objects in binary format
		if(DebugThread.VERBOSE==2) {sb = new StringBuilder(); sb.append('('); sb.append(classIDs.length); sb.append(") ");}
		BitManipulation.putInt(buf, off, true, nbClasses); // => field 'number of classes' (number of data sets later)
		off += 4;
		for(int i=-1; ++i<nbClasses;) {
			final int classID = classIDs[i];
			buf[off++] = EventAndRequestState.getTypeTag(classID); 	// => field 'ref type tag' (the type of the class: class, array class, interface)
			// Internal IDs start at 0, so every type ID sent is shifted by one. Type IDs received
			// back must have 1 subtracted, as ClassInvokeMethodRequestManager.getClassID does.
			BitManipulation.putInt(buf, off, true, classID+1);	// => field 'type id' (the id of the class); 0 is never a valid id
			off += 4;
			final byte[] sBuf = EventAndRequestState.getTypeSignatureByTypeID(classID);
			// Signatures have variable length, so the offset is whatever writeString returns
			// rather than a precomputed value.
			off = EventAndRequestProductionTools.writeString(buf, off, sBuf, 0, sBuf.length); // => field 'signature' (the type signature of the class)
			final int status = EventAndRequestState.getInitializationStatus(classID);
			BitManipulation.putInt(buf, off, true, status); // => field 'status' (the initialization status of the class)
			off += 4;
			if(sb!=null) {sb.append(' '); sb.append(classID); sb.append("->"); sb.append(new String(sBuf));}
		}

		// iii) Let's answer simply
		buf = buffers[0]; // to manipulate the header
		// The header is written last because the reply length is known only after every signature
		// has been written.
		final int replyLength = RequestManager.HEADERLEN + off; 
		writeReplyHeader(buf,  replyLength, id, (short)0);											
		this.reply(buffers[0], buffers[1], replyLength);
	}

	/**
	 * Returns some information about this instance as a <code>String</code>.<br>
	 * Standard implementation: quite the same than the superclass except we mention the <code>RequestManager</code>'s name.
	 * @return Some information about this instance as a <code>String</code>
	 */
	public String toString() {
		return super.toString();
	}
	


}
