package com.privevel.debug.reqMgr;

/**
 * Allows to manage the command 1-17 (CapabilitiesNew): returns all the capabilities of the debugged virtual machine.
 * 
 */
public class CapabilitiesNewRequestManager extends VMCapabilitiesRequestManager {

	/***************************************************************************
	 * FIELDS
	 */
	
	/** Offset and value of the <code>canRedefineClasses</code> capability */
	public static final int CanRedefineClassesOffset = 7;
	/**
	 * Each capability is a pair of a byte offset in the reply data and a value, where 1 means true
	 * and 0 false.
	 */
	public static final byte CanRedefineClasses = 0;
	
	/** Offset and value of the <code>canAddMethod</code> capability */
	public static final int CanAddMethodOffset = 8;
	public static final byte CanAddMethod = 0;
		
	/** Offset and value of the <code>canUnrestrictedlyRedefineClasses</code> capability */
	public static final int CanUnrestrictedlyRedefineClassOffset = 9;
	public static final byte CanUnrestrictedlyRedefineClass = 0; 
		
	/** Offset and value of the <code>canPopFrames</code> capability */
	public static final int CanPopFramesOffset = 10;
	/**
	 * canPopFrames is the only capability in this class answered as true.
	 */
	public static final byte CanPopFrames = 1;
		
	/** Offset and value of the <code>canUseInstanceFilters</code> capability */
	public static final int CanUseInstanceFiltersOffset = 11;
	public static final byte CanUseInstanceFilters = 0;
	
	/** Offset and value of the <code>canGetSourceDebugExtension</code> capability */
	public static final int CanGetSourceDebugExtensionOffset = 12;
	public static final byte CanGetSourceDebugExtension = 0;
	
	/** Offset and value of the <code>canRequestVMDeathEvent</code> capability */
	public static final int CanRequestVMDeathEventOffset = 13;
	public static final byte CanRequestVMDeathEvent = 0;
	
	/** Offset and value of the <code>canSetDefaultStratum</code> capability */
	public static final int CanSetDefaultStratumOffset = 14;
	public static final byte CanSetDefaultStratum = 0;
	
	/**
	 * <code>false</code>
	 */
	public static final int Reserved16Offset = 15;
	/**
	 * The reserved bytes are numbered from 1, so ReservedN sits at offset N-1. Reserved16 is at 15
	 * and Reserved32 at 31, the last of the 32 data bytes.
	 */
	public static final byte Reserved16 = 0;
	
	/**
	 * <code>false</code>
	 */
	public static final int Reserved17Offset = 16;
	public static final byte Reserved17 = 0;
	
	/**
	 * <code>false</code>
	 */
	public static final int Reserved18Offset = 17;
	public static final byte Reserved18 = 0;

	/**
	 * <code>false</code>
	 */
	public static final int Reserved19Offset = 18;
	public static final byte Reserved19 = 0;
	
	/**
	 * <code>false</code>
	 */
	public static final int Reserved20Offset = 19;
	public static final byte Reserved20 = 0;

	/**
	 * <code>false</code>
	 */
	public static final int Reserved21Offset = 20;
	public static final byte Reserved21 = 0;

	/**
	 * <code>false</code>
	 */
	public static final int Reserved22Offset = 21;
	public static final byte Reserved22 = 0;
		
	/**
	 * <code>false</code>
	 */
	public static final int Reserved23Offset = 22;
	public static final byte Reserved23 = 0;
		
	/**
	 * <code>false</code>
	 */
	public static final int Reserved24Offset = 23;
	public static final byte Reserved24 = 0;
		
	/**
	 * <code>false</code>
	 */
	public static final int Reserved25Offset = 24;
	public static final byte Reserved25 = 0;
		
	/**
	 * <code>false</code>
	 */
	public static final int Reserved26Offset = 25;
	public static final byte Reserved26 = 0;
	
	/**
	 * <code>false</code>
	 */
	public static final int Reserved27Offset = 26;
	public static final byte Reserved27 = 0;
		
	/**
	 * <code>false</code>
	 */
	public static final int Reserved28Offset = 27;
	public static final byte Reserved28 = 0;
		
	/**
	 * <code>false</code>
	 */
	public static final int Reserved29Offset = 28;
	public static final byte Reserved29 = 0;
		
	/**
	 * <code>false</code>
	 */
	public static final int Reserved30Offset = 29;
	public static final byte Reserved30 = 0;
	
	/**
	 * <code>false</code>
	 */
	public static final int Reserved31Offset = 30;
	public static final byte Reserved31 = 0;
		
	/**
	 * <code>false</code>
	 */
	public static final int Reserved32Offset = 31;
	public static final byte Reserved32 = 0;

	/***************************************************************************
	 * METHODS
	 */

	/**
	 * Standard constructor
	 * @param mediator The reference to the mediator - simulating a VM - in charge of this request
	 */
	public CapabilitiesNewRequestManager(final RequestMediator mediator) { 
		super(mediator);
	}

	/**
	 * Header of input    : length=11 | id | flags | cmdset=1 | cmd=17
	 * Header of output    : length=43 | id | flags | errorcode=0 0
	 * Data                   : 32 capability bytes
	 */
	public void manageRequest(final int id, final int cmdlen, final byte[][] buffers) {
		

		// i) One byte per capability
		final int CapabilitiesNewReplyDataLength = 32;
		// 32 data bytes occupy offsets 0 to 31. Together with the 11-byte header this gives the
		// length 43 stated above.
		final int replyLength = RequestManager.HEADERLEN + CapabilitiesNewReplyDataLength;

		
		// The header can be written first because the reply length is fixed.
		writeReplyHeader(buffers[0], replyLength, id, (short)0);
		final byte[] buf = buffers[1]; // to manipulate the data more quickly
		// capabilities also answered by the older Capabilities command
		buf[CanWatchFieldModificationOffset] = CanWatchFieldModification;
		buf[CanWatchFieldAccessOffset] = CanWatchFieldAccess;
		buf[CanGetBytecodesOffset] = CanGetBytecodes;
		buf[CanGetSyntheticAttributesOffset] = CanGetSyntheticAttributes;
		buf[CanGetOwnedMonitorInfoOffset] = CanGetOwnedMonitorInfo;
		buf[CanGetCurrentContendedMonitorOffset] = CanGetCurrentContendedMonitor;
		buf[CanGetMonitorInfoOffset] = CanGetMonitorInfo;
		// Offsets 7 onwards are defined in this class. Each byte is assigned explicitly so the
		// reply does not depend on what the buffer held before.
		buf[CanRedefineClassesOffset] = CanRedefineClasses;						
		buf[CanAddMethodOffset]= CanAddMethod;
		buf[CanUnrestrictedlyRedefineClassOffset]=CanUnrestrictedlyRedefineClass;
		buf[CanPopFramesOffset]=CanPopFrames;
		buf[CanUseInstanceFiltersOffset]=CanUseInstanceFilters;
		buf[CanGetSourceDebugExtensionOffset]=CanGetSourceDebugExtension;
		buf[CanRequestVMDeathEventOffset]=CanRequestVMDeathEvent;
		buf[CanSetDefaultStratumOffset]=CanSetDefaultStratum;
		buf[Reserved16Offset]=Reserved16;
		buf[Reserved17Offset]=Reserved17;
		buf[Reserved18Offset]=Reserved18;
		buf[Reserved19Offset]=Reserved19;
		buf[Reserved20Offset]=Reserved20;
		buf[Reserved21Offset]=Reserved21;
		buf[Reserved22Offset]=Reserved22;
		buf[Reserved23Offset]=Reserved23;
		buf[Reserved24Offset]=Reserved24;
		buf[Reserved25Offset]=Reserved25;
		buf[Reserved26Offset]=Reserved26;
		buf[Reserved27Offset]=Reserved27;
		buf[Reserved28Offset]=Reserved28;
		buf[Reserved29Offset]=Reserved29;
		buf[Reserved30Offset]=Reserved30;
		buf[Reserved31Offset]=Reserved31;
		buf[Reserved32Offset]=Reserved32;
		this.reply(buffers[0], buffers[1], replyLength);

	}

}
