package com.privevel.debug.reqMgr;

import com.privevel.debug.DebugThread;
import com.privevel.debug.SessionRecorder;

import java.io.IOException;

import jdwp.Misc;

/**
 * Relays commands sent by the debugger to the proper request managers.
 * A boolean controls whether this is a reply or a command.
 */

public class RequestMediator implements Misc
{

    public int length;
    public int reqId;
/** Control whether this is a reply or a command. */
    public boolean isReply;
    public int cmdSet;
    public int cmd;
/** A copy of the buffers that can be accessed by the request manager. */
    public byte[][] bufs; 
/** Error code of the last reply received from the debugger. */
    public short errorCode;

/**
 * Sole constructor.
 * @param bufs The two buffers needed by RequestManager to pass informations
 * to the requesting client.
 * Buffer bufs[0] stores header, while bufs[1] stores data.
 * Operation concerning bufs[1] are done in-place. (no freshly new byte[]) so that
 * when data is referenced by a variable such as replyData, modifying replyData
 * directly acts on bufs[1] data.
 * As a consequence data must not be declare and then be assigned a new value.
 */
public RequestMediator(byte[][] bufs) {
	this.bufs = bufs;
}

public final void dispatchRequest(int length, int reqId, 
  int commandSet, int commandID) throws IOException
{
  this.length = length;
  this.reqId = reqId;
  isReply = false;
  cmdSet = commandSet;
  cmd = commandID;

  RequestManager reqMgr = null;
  // Forward request to proper RequestManager
  // Request instantiation
  boolean stopRecording = false;

		switch(commandSet){
			case 1 : // VirtualMachine
				switch(commandID){
					case 1 : // VERSION
						reqMgr = new VersionRequestManager(this);
						break;
					case 2: // CLASS_BY_SIGNATURE
						reqMgr = new ClassBySignatureRequestManager(this);
						break;
					case 3 : // ALL_CLASSES
						reqMgr = new AllClassesRequestManager(this);
						break;
					case 4: // ALL_THREADS
						reqMgr = new AllThreadsRequestManager(this);
						break;
					case 6: // DISPOSE
						stopRecording = true;
						reqMgr = new DisposeRequestManager(this);
						break;
					case 7: // ID_SIZES
						reqMgr = new IDSizeRequestManager(this);
						break;
					case 8: // SUSPEND
						reqMgr = new VMSuspendRequestManager(this);
						break;
					case 9: // RESUME
						reqMgr = new VMResumeRequestManager(this);
						break;
					case 10: // EXIT
						reqMgr = new VMExitRequestManager(this);
						stopRecording = true;
						break; // terminates the application 
					case 11: // CREATE_STRING
						reqMgr = new VMCreateStringRequestManager(this);
						break;
					case 12: // CAPABILITIES
						reqMgr = new VMCapabilitiesRequestManager(this);
						break;
					case 13: // CLASS_PATHS
						reqMgr = new VMClasspaths(this);
						break;
					case 14: // DISPOSE_OBJECTS
						reqMgr = new VMDisposeObjectsRequestManager(this);
						break;
					case 15: // HOLD_EVENTS
						reqMgr = new VMHoldOrReleaseEvents(this,true);
						break;
					case 16: // RELEASE_EVENTS
						reqMgr = new VMHoldOrReleaseEvents(this,false);
						break;
					case 17: // CAPABILITIES_NEW
                                                reqMgr = new CapabilitiesNewRequestManager(this);
                                                break;
					default: break;
				} //EndConst.VirtualMachine.Command
				break;
			case 2 : // ReferenceType
				switch(commandID){
					case 1: // SIGNATURE
						reqMgr = new ReferenceSignatureRequestManager(this);
						break;
					case 2: // CLASS_LOADER
						reqMgr = new ReferenceClassLoaderRequestManager(this);
						break;
					case 3: // MODIFIERS
						reqMgr = new ReferenceModifiersRequestManager(this);
						break;
					case 4: // FIELDS
						reqMgr = new ReferenceFieldsRequestManager(this);
						break;
					case 5: // METHODS
						reqMgr = new ReferenceMethodsRequestManager(this);
						break;
					case 6: // GET_VALUES
						reqMgr = new ReferenceGetValuesRequestManager(this);
						break;
					case 7: // SOURCE_FILE
						reqMgr = new ReferenceSourceFileRequestManager(this);
						break;
					case 10: // INTERFACES
						reqMgr = new ReferenceInterfacesRequestManager(this);
						break;
					case 11: // CLASS_OBJECT
						reqMgr = new ReferenceClassObject(this);
						break;
					default: break;
				} //EndConst.ReferenceType.Command
				break;
			case 3 : // ClassType
				switch(commandID){
					case 1: // SUPERCLASS
						reqMgr = new ClassSuperClassRequestManager(this);
						break;
					case 2: // SET_VALUES
						reqMgr = new ClassSetValues(this);
						break;
					case 3: // INVOKE_METHOD
						reqMgr = new ClassInvokeMethodRequestManager(this);
						break;
					case 4: // NEW_INSTANCE
						reqMgr = new ClassInvokeMethodRequestManager(this);
						break;
					default: break;
				} //EndConst.ClassType.Command
				break;
			case 4 : // ArrayType
				switch(commandID){
					case 1: // NEW_INSTANCE
						reqMgr = new ArrayNewInstanceRequestManager(this);
						break;
					default: break;
				} //EndConst.ArrayType.Command
				break;
			case 6 : // Method
				switch(commandID){
					case 1: // LINE_TABLE
						reqMgr = new MethodLineTableRequestManager(this);
						break;
					case 2: // VARIABLE_TABLE
						reqMgr = new MethodVariableTableRequestManager(this);
						break;
					case 4: // IS_OBSOLETE
						reqMgr = new MethodIsObsolete(this);
						break;
					default: break;
				} //EndConst.Method.Command
				break;
			case 9 : // ObjectReference
				switch(commandID){
					case 1: // REFERENCE_TYPE
						reqMgr = new ObjectRefTypeRequestManager(this);
						break;
					case 2: // GET_VALUES
						reqMgr = new ObjectGetValuesRequestManager(this);
						break;
					case 3: // SET_VALUES
						reqMgr = new ObjectSetValues(this);
						break;
					case 6: // INVOKE_METHOD
						// Invoke instance method
						reqMgr = new ObjectInvokeMethodRequestManager(this);
						break;
					case 9: // IS_COLLECTED
						reqMgr = new IsCollectedRequestManager(this);
						break;
					default: break;
				} //EndConst.ObjectReference.Command
				break;
			case 10 : // StringReference
				switch(commandID){
					case 1: // VALUE
						reqMgr = new StringValueRequestManager(this);
						break;
					default: break;
				} //EndConst.StringReference.Command
				break;
			case 11 : // ThreadReference
				switch(commandID){
					case 1: // NAME
						reqMgr = new ThreadNameRequestManager(this);
						break;
					case 2: // SUSPEND
						reqMgr = new ThreadSuspendRequestManager(this);
						break;
					case 3: // RESUME
						reqMgr = new ThreadResumeRequestManager(this);
						break;
					case 4: // STATUS
						reqMgr = new ThreadStatusRequestManager(this);
						break;
					case 5: // THREAD_GROUP
						reqMgr = new ThreadGroupRequestManager(this);
						break;
					case 6: // FRAMES
						reqMgr = new ThreadFramesRequestManager(this);
						break;
					case 7: // FRAME_COUNT
						reqMgr = new ThreadFrameCountManager(this);
						break;
					case 10: // STOP
						reqMgr = new ThreadStop(this);
						break;
					case 12: // SUSPEND_COUNT
						reqMgr = new ThreadSuspendCountRequestManager(this);
						break;
					default: break;
				} //EndConst.ThreadReference.Command
				break;
			case 12 : // ThreadGroupReference
				switch(commandID) {
                                        case 1: // NAME
                                                reqMgr = new ThreadGroupNameRequestManager(this);
						break;
                                        case 2: // PARENT
                                                reqMgr = new ThreadGroupParentRequestManager(this);
						break;
					default: break;
                                }
				break;
			case 13 : // ArrayReference
				switch(commandID){
					case 1: // LENGTH
						reqMgr = new ArrayLengthRequestManager(this);
						break;
					case 2: // GET_VALUES
						reqMgr = new ArrayGetValuesRequestManager(this);
						break;
					case 3: // SET_VALUES
						reqMgr = new ArraySetValues(this);
						break;
					default: break;
				} //EndConst.ArrayReference.Command
				break;
			case 14 : // ClassLoaderReference
				switch(commandID){
					case 1: // VISIBLE_CLASSES
						reqMgr = new VisibleClassesForLoaderRequestManager(this);
						break;
					default: break;
				} //EndConst.ClassLoaderReference.Command
				break;
			case 15 : // EventRequest
				switch(commandID) {
					case 1: // SET
						reqMgr = new EventRequestSetRequestManager(this);
						break;
					case 2: // CLEAR
						reqMgr = new EventRequestClearRequestManager(this);
						break;
					case 3: // CLEAR_ALL_BREAKPOINTS
						reqMgr = new EventRequestClearAllBreakpointsRequestManager(this);
						break;
					default: break;
				} //EndConst.EventRequest.Command
				break;
			case 16 : // StackFrame
				switch(commandID){
					case 1: // GET_VALUES
						reqMgr = new FrameGetValuesRequestManager(this);
						break;
					case 2: // SET_VALUES
						reqMgr = new FrameSetValues(this);
						break;
					case 3: // THIS_OBJECT
						reqMgr = new FrameThisObjectRequestManager(this);
						break;
					case 4: // POP_FRAMES
						reqMgr = new FramePopFramesRequestManager(this);
						break;
					default: break;
				} //EndConst.StackFrame.Command
				break;
			case 17 : // ClassObjectReference
				switch(commandID){
					case 1: // REFLECTED_TYPE
						reqMgr = new ClassObjectReflectedType(this);
						break;
					default: break;
				} //EndConst.ClassObjectReference.Command
				break;
			default: break;		
		}// EndConst.CommandSet 

  if (reqMgr==null){ // command unknown to RequestManager
	   DebugThread.debug("Unsupported request in header: "+commandSet+'.'+commandID);
		 throw new UnsupportedOperationException();
  }
	else synchronized (RequestManager.lock) {
			SessionRecorder recorder;
			if ( stopRecording && (recorder=DebugThread.debugThread.recorder) != null) {
					recorder.stop();
					DebugThread.debug("Logging this debugging session...");
					DebugThread.debug(recorder.getLog());
			}
		reqMgr.manageRequest( reqId, length, bufs );
		DebugThread.debug("\nRequest "+commandSet+'.'+commandID+" is: "+reqMgr); // for testing
	}
} // END DispatchRequest

/**
 * Stores the header of a reply sent by the debugger; such replies are not expected.
 */
public final void dispatchReply(int length, int reqId, short errorCode) throws IOException
{
  this.length = length;
  this.reqId = reqId;
  isReply = true;
  this.errorCode = errorCode;
	DebugThread.debug("The debugger is replying a JVM event (strange)...");
}

} // END CLASS
