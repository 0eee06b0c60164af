/*
 * Answers a version query with a description, the JDWP major and minor numbers, and the running
 * VM's java.version and java.vm.name properties. Each string is written as a length int followed
 * by its characters, and each number as an int.
 */
package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestProductionTools;
import com.sollalix.tools.BitManipulation;

public class VersionRequestManager extends RequestManager {

	final static String description = "The wonderful IST virtual machine";

	final static String vmVersion = System.getProperty("java.version");

	final static String vmName = System.getProperty("java.vm.name");

	public VersionRequestManager(RequestMediator mediator) {
		super(mediator);
	}

	public void manageRequest(int reqID, int length, byte[][] bufs) {

		// Each string adds 4 for its length prefix plus String.length(), and each number adds 4;
		// for example, a 5-character version string adds 9.
		int versionReplyDataLength =
		// length of description.
				4 + description.length() +
				// JDWP major version
				4 +
				// JDWP minor version
				4 +
				// Version of VM
				4 + vmVersion.length() +
				// VM name
				4 + vmName.length();

		int replyLength = RequestManager.HEADERLEN + versionReplyDataLength;

		// The header can be written before the data because the full length was computed above.
		RequestManager.writeReplyHeader(bufs[0], replyLength, reqID, (short) 0);

		byte[] buf = bufs[1];
		int offset = 0;
		// offset tracks the end of each field written; its final value is not needed, because
		// replyLength was already fixed.
		offset = EventAndRequestProductionTools
				.writeString(buf, offset, description);
		BitManipulation.putInt(buf, offset, true, JDWPMajor); // JDWP major version
		offset += 4;
		BitManipulation.putInt(buf, offset, true, JDWPMinor); // JDWP minor version
		offset += 4;
		offset = EventAndRequestProductionTools.writeString(buf, offset, vmVersion); // Vm
																						// version
		offset = EventAndRequestProductionTools.writeString(buf, offset, vmName); // Vm
																					// name

		reply(bufs[0], bufs[1], replyLength);

	}

	public String toString() {
		return super.toString();
	}
}
