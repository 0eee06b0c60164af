/*
 * Collects JDWP protocol constants: the byte order of multi-byte fields, protocol version 1.4, the
 * packet header layout, and the numeric ids of the command sets and the commands inside them.
 * Inside most sets, command ids count up from 1, so a command is named by the pair of set id and
 * command id, written at CommandSetOffset and CommandOffset of a request header.
 */
package jdwp;

public interface Misc {

  // isBigEndian is true when the bytes are placed in big endian order
  // (i.e. Most Significant Byte first, at lowest memory address)
  boolean isBigEndian = true;

  int JDWPMajor			    = 1;
  int JDWPMinor			    = 4;
  
  // field offsets in a JDWP packets
  int RequestHeaderSize 	    = 11;
  int LengthOffset		    = 0;
  int ReqIDOffset		    = 4;
  int FlagsOffset		    = 8;

  // value assigned for CommandSet and Error respectively
  // specific to reply packets.
  int ErrorCodeOffset		    = 9;
  /**
   * A request uses bytes 9 and 10 for command set and command, while a reply reuses them as the
   * 2-byte error code. This is why ErrorCodeOffset and CommandSetOffset are both 9.
   */
  int CommandSetOffset		    = 9;
  int CommandOffset		    = 10;
  /**
   * Top bit of the flags byte marks a reply; the cast is needed because 0x80 exceeds byte range,
   * and the stored value is -128.
   */
  byte ReplyMask 		    = (byte)0x80;

  // offset for the number of events in
  // an event data composite command
  int NbEventsOffset	 	    = 1;

  /**
   * Virtual machine command set, with commands 1 through 19 below.
   */
  byte VMCommandSetID 		    = 1;

  byte VersionCommandID 	    = 1;
  byte ClassBySignatureCommandID    = 2;
  byte AllClassesCommandID 	    = 3;
  byte AllThreadCommandID 	    = 4;
  byte VMTopLevelThreadGroupsCommandID = 5;
  byte DisposeCommandID 	    = 6;
  byte IdSizeCommandID 		    = 7;
  byte VMSuspendCommandID 	    = 8;
  byte VMResumeCommandID 	    = 9;
  byte VMExitCommandID 		    = 10;
  byte VMCreateStringCommandID 	    = 11;
  byte VMCapabilitiesCommandID 	    = 12;
  byte VMClassPathsCommandID 	    = 13;
  byte VMDisposeObjectsCommandID    = 14;
  byte VMHoldEventsCommandID 	    = 15;
  byte VMReleaseEventsCommandID     = 16;
  byte CapabilitiesNewCommandID     = 17;
  byte VMRedefineClassesCommandID   = 18;
  byte VMSetDefaultStratumCommandID = 19;

  /**
   * Reference type commands, 1 through 12.
   */
  byte ReferenceCommandSetID 	    = 2;
  byte ReferenceSignatureCommandID  = 1;
  byte ReferenceClassLoaderCommandID = 2;
  byte ReferenceModifiersCommandID  = 3;
  byte ReferenceFieldsCommandID 		= 4;
  byte ReferenceMethodsCommandID 		= 5;
  byte ReferenceGetValuesCommandID 	= 6;
  byte ReferenceSourceFileCommandID 	= 7;
  byte ReferenceNestedTypesCommandID 	= 8;
  byte ReferenceStatusCommandID 		= 9;
  byte ReferenceInterfacesCommandID 	= 10;
  byte ReferenceClassObjectCommandID 	= 11;
  byte ReferenceSourceDebugExtensionCommandID = 12;

  byte ClassCommandSetID 		= 3;
  byte ClassSuperClassCommandID 	= 1;
  byte ClassSetValuesCommandID 	= 2;
  byte ClassInvokeMethodCommandID 	= 3;
  byte ClassNewInstanceCommandID 	= 4;

  byte ArrayCommandSetID 		= 4;
  byte ArrayNewInstanceCommandID    = 1;

  /**
   * Set 5 is skipped here; the numbering jumps from 4 to 6, and from 6 to 8.
   */
  byte MethodCommandSetID 		= 6;
  byte MethodLineTableCommandID 	= 1;
  byte MethodVariableTableCommandID = 2;
  byte MethodBytecodesCommandID 	= 3;
  byte MethodIsObsoleteCommandID 	= 4;

  /**
   * Set 8 declares no command ids here.
   */
  byte FieldCommandSetID 		= 8;


  byte ObjectCommandSetID 		= 9;
  byte ObjectReferenceTypeCommandID = 1;
  byte ObjectGetValuesCommandID 	= 2;
  byte ObjectSetValuesCommandID 	= 3;
  /**
   * Command 4 of the object set is not assigned here.
   */
  byte ObjectMonitorInfoCommandID = 5;
  byte ObjectInvokeMethodCommandID 	= 6;
  byte ObjectDisableCollectionCommandID 	= 7;
  byte ObjectEnableCollectionCommandID 	= 8;
  byte IsCollectedCommandID 	= 9;

  byte StringCommandSetID 		= 10;
  byte StringValueCommandID 	= 1;

  byte ThreadCommandSetID 		= 11;
  byte ThreadNameCommandID 		= 1;
  byte ThreadSuspendCommandID 	= 2;
  byte ThreadResumeCommandID 	= 3;
  byte ThreadStatusCommandID 	= 4;
  byte ThreadGroupCommandID 	= 5;
  byte ThreadFramesCommandID 	= 6;
  byte ThreadFrameCountCommandID 	= 7;
  byte ThreadOwnedMonitorsCommandID 	= 8;
  byte ThreadCurrentMonitorCommandID 	= 9;
  byte ThreadStopCommandID 		= 10;
  byte ThreadInterruptCommandID 	= 11;
  byte ThreadSuspendCountCommandID 	= 12;

  /**
   * Sets 12 through 17 continue consecutively after the thread set.
   */
  byte ThreadGroupCommandSetID 		= 12;
  byte ThreadGroupNameCommandID 		= 1;
  byte ThreadGroupParentCommandID 	= 2;
  byte ThreadGroupChildrenCommandID 	= 3;


  byte ArrayReferenceCommandSetID = 13;
  byte ArrayLengthCommandID 	= 1;
  byte ArrayGetValuesCommandID = 2;
  byte ArraySetValuesCommandID = 3;


  byte ClassLoaderReferenceCommandSetID = 14;
  byte VisibleClassesCommandID 	= 1;

  byte EventRequestCommandSetID 	= 15;
  byte EventReqSetCommandID 	= 1;
  byte EventReqClearCommandID 	= 2;
  byte EventReqClearAllBreakpointsCommandID = 3;


  byte StackFrameCommandSetID 	= 16;
  byte FrameGetValuesCommandID = 1;
  byte FrameSetValuesCommandID = 2;
  byte FrameThisObjectCommandID = 3;
  byte FramePopFramesCommandID 	= 4;

  byte ClassObjectCommandSetID 	= 17;
  byte ReflectedTypeCommandID	= 1;

  /**
   * Event set id 64 stands apart from the request sets 1 to 17; its single composite command below
   * carries several events, counted at NbEventsOffset.
   */
  byte EventCommandSetID 	=64;


  /* composite */
  byte EventCommandID 		=100;
}
