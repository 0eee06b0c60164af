package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestProductionTools;
import com.sollalix.tools.BitManipulation;

public class VMClasspaths extends RequestManager {

	public VMClasspaths(RequestMediator mediator) {
		super(mediator);
	}

	/**
	 * The reply holds the base directory string, then a count and the elements of the class path,
	 * then a count and the elements of the boot class path.
	 */
	public void manageRequest(int reqID, int length, byte[][] bufs) {
		int nbPathEltOffset;
		int off;
		byte[] buf;
		int count;
		int index;
		
		buf = bufs[1];
		// First the baseDirectory.
		String bootpath = System.getProperty("sun.boot.class.path");
		String classpath = System.getProperty("java.class.path");
		String basedir = System.getProperty("user.dir");
		char pathsep=System.getProperty("path.separator").charAt(0);
		off = 0;
		if (basedir != null) {
			// Strings are written from their encoded bytes, so each length prefix counts bytes,
			// not chars.
			byte[] bBasedir = basedir.getBytes();
			off = EventAndRequestProductionTools.writeString(buf, off,
					bBasedir, 0, bBasedir.length);
		} else {
			BitManipulation.putInt(buf, off, true, 0); // Zero (null) length
			// string
			off += 4;
		}

		// Reserves 4 bytes for the count, which is only known after the loop.
		nbPathEltOffset = off; // remember where to write the nb of path
		// elements.
		off += 4;
		count = 0;
		if (classpath != null) {
			index=0;
			int start;
			// The length parameter is reused here; the request length is not needed after this
			// point.
			length=classpath.length();
			// "a:b" gives "a" and "b"; an empty path gives no element; a trailing separator adds
			// no empty element, but a leading one does.
			while (index<length) {
				start=index;
				index=classpath.indexOf(pathsep,start);
				
				if (index==-1) index=length; // No further separator: the last element
				
				String pathElt=classpath.substring(start,index);
				byte[] bClasspath = pathElt
						.getBytes();
				off = EventAndRequestProductionTools.writeString(buf, off, bClasspath,
						0, bClasspath.length);
				
				// After the last element index becomes length + 1, which ends the loop.
				index++; // skip the separator
				count++;
			}
		}
		BitManipulation.putInt(buf, nbPathEltOffset, true, count); // Write nb
		// of path
		// elements
		// in VM
		// classpath

		nbPathEltOffset = off; // remember where to write the nb of path
								// elements.
		off += 4;
		count = 0;
		// If the property is unset, only a zero count is written.
		if (bootpath != null) {
			index=0;
			int start;
			length=bootpath.length();
			while (index<length) {
				start=index;
				index=bootpath.indexOf(pathsep,start);
				
				if (index==-1) index=length; // No further separator: the last element
				
				String pathElt=bootpath.substring(start,index);
				byte[] bBootpath = pathElt
						.getBytes();
				off = EventAndRequestProductionTools.writeString(buf, off, bBootpath,
						0, bBootpath.length);
				
				index++; // skip the separator
				count++;
			}
		}
		BitManipulation.putInt(buf, nbPathEltOffset, true, count); // Write nb
																	// of path
																	// elements
																	// in VM
																	// boot
																	// classpath

		buf = bufs[0];
		int replyLength = RequestManager.HEADERLEN + off;
		writeReplyHeader(buf, replyLength, reqID, (short) 0);
		reply(bufs[0], bufs[1], replyLength);
	}
}
