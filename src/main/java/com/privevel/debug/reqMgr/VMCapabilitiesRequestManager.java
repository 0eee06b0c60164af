/*
 * Answers a capabilities query with a fixed seven-byte table that reads nothing from the request
 * and never reports an error. Each capability has an offset constant, which is its byte in the
 * reply data, and a value constant, which is 1 for supported and 0 for not.
 */
package com.privevel.debug.reqMgr;

public class VMCapabilitiesRequestManager extends RequestManager {

	/**
	 * Offsets 0 through 6 run without gaps and must stay distinct and below the data length set in
	 * manageRequest, or one flag would overwrite another or fall outside the reply.
	 */
	final public static int CanWatchFieldModificationOffset = 0;

	final public static byte CanWatchFieldModification = 1;

	final public static int CanWatchFieldAccessOffset = 1;

	final public static byte CanWatchFieldAccess = 1;

	final public static int CanGetBytecodesOffset = 2;

	final public static byte CanGetBytecodes = 1;

	final public static int CanGetSyntheticAttributesOffset = 3;

	final public static byte CanGetSyntheticAttributes = 0;

	final public static int CanGetOwnedMonitorInfoOffset = 4;

	final public static byte CanGetOwnedMonitorInfo = 0;

	final public static int CanGetCurrentContendedMonitorOffset = 5;

	final public static byte CanGetCurrentContendedMonitor = 0;

	final public static int CanGetMonitorInfoOffset = 6;

	final public static byte CanGetMonitorInfo = 0;



	public VMCapabilitiesRequestManager(RequestMediator mediator) {
		super(mediator);

	}

	public void manageRequest(int reqID, int length, byte[][] bufs) {

		// Must equal the number of flags written below; adding a capability means raising this to
		// 8 and giving the new flag offset 7.
		int CapabilitiesReplyDataLength = 7; // size of
													// CapabilitiesReply

		int replyLength = RequestManager.HEADERLEN
				+ CapabilitiesReplyDataLength;

		// The header goes into bufs[0] and the flags into bufs[1], so the order of these two
		// writes does not matter.
		RequestManager.writeReplyHeader(bufs[0], replyLength, reqID,
				(short) 0);

		byte[] buf = bufs[1];

		buf[CanWatchFieldModificationOffset] = CanWatchFieldModification;
		buf[CanWatchFieldAccessOffset] = CanWatchFieldAccess;
		buf[CanGetBytecodesOffset] = CanGetBytecodes;
		buf[CanGetSyntheticAttributesOffset] = CanGetSyntheticAttributes;
		buf[CanGetOwnedMonitorInfoOffset] = CanGetOwnedMonitorInfo;
		buf[CanGetCurrentContendedMonitorOffset] = CanGetCurrentContendedMonitor;
		buf[CanGetMonitorInfoOffset] = CanGetMonitorInfo;
		
		reply(bufs[0], bufs[1], replyLength);

	}

}
