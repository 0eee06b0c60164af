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

    /**
     * These fields hold the header of the last dispatched packet and are overwritten on every
     * call.
     */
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
	// The array is kept as given. Managers read each request from bufs[1] and write the reply over
	// it.
	this.bufs = bufs;
}

/**
 * Routes one command to a new manager and runs it. Each request gets a fresh instance, so a
 * manager's inspection fields only describe that request.
 */
public final void dispatchRequest(int length, int reqId, 
  int commandSet, int commandID) throws IOException
{
  this.length = length;
  this.reqId = reqId;
  // A command resets the flag that dispatchReply sets.
  isReply = false;
  cmdSet = commandSet;
  cmd = commandID;

  RequestManager reqMgr = null;
  // Forward request to proper RequestManager
  // Request instantiation
  boolean stopRecording = false;

		// Unknown command IDs inside a known set hit "default" and leave reqMgr null, which throws
		// below just like an unknown set.
		switch(commandSet){
			case VMCommandSetID : // VirtualMachine
				switch(commandID){
					case VersionCommandID : // VERSION
						reqMgr = new VersionRequestManager(this);
						break;
					case ClassBySignatureCommandID: // CLASS_BY_SIGNATURE
						reqMgr = new ClassBySignatureRequestManager(this);
						break;
					case AllClassesCommandID : // ALL_CLASSES
						reqMgr = new AllClassesRequestManager(this);
						break;
					case AllThreadCommandID: // ALL_THREADS
						reqMgr = new AllThreadsRequestManager(this);
						break;
					case DisposeCommandID: // DISPOSE
						// The recording is stopped before the manager runs, so the reply to
						// DISPOSE is not recorded.
						stopRecording = true;
						reqMgr = new DisposeRequestManager(this);
						break;
					case IdSizeCommandID: // ID_SIZES
						reqMgr = new IDSizeRequestManager(this);
						break;
					case VMSuspendCommandID: // SUSPEND
						reqMgr = new VMSuspendRequestManager(this);
						break;
					case VMResumeCommandID: // RESUME
						reqMgr = new VMResumeRequestManager(this);
						break;
					case VMExitCommandID: // EXIT
						reqMgr = new VMExitRequestManager(this);
						// The recorder is stopped and its log printed before the exit request is
						// handled.
						stopRecording = true;
						break; // terminates the application 
					case VMCreateStringCommandID: // CREATE_STRING
						reqMgr = new VMCreateStringRequestManager(this);
						break;
					case VMCapabilitiesCommandID: // CAPABILITIES
						reqMgr = new VMCapabilitiesRequestManager(this);
						break;
					case VMClassPathsCommandID: // CLASS_PATHS
						reqMgr = new VMClasspaths(this);
						break;
					case VMDisposeObjectsCommandID: // DISPOSE_OBJECTS
						reqMgr = new VMDisposeObjectsRequestManager(this);
						break;
					case VMHoldEventsCommandID: // HOLD_EVENTS
						// The boolean selects the mode: true holds events, false releases them.
						reqMgr = new VMHoldOrReleaseEvents(this,true);
						break;
					case VMReleaseEventsCommandID: // RELEASE_EVENTS
						reqMgr = new VMHoldOrReleaseEvents(this,false);
						break;
					case CapabilitiesNewCommandID: // CAPABILITIES_NEW
                                                reqMgr = new CapabilitiesNewRequestManager(this);
                                                break;
					default: break;
				} //EndConst.VirtualMachine.Command
				break;
			case ReferenceCommandSetID : // ReferenceType
				switch(commandID){
					case ReferenceSignatureCommandID: // SIGNATURE
						reqMgr = new ReferenceSignatureRequestManager(this);
						break;
					case ReferenceClassLoaderCommandID: // CLASS_LOADER
						reqMgr = new ReferenceClassLoaderRequestManager(this);
						break;
					case ReferenceModifiersCommandID: // MODIFIERS
						reqMgr = new ReferenceModifiersRequestManager(this);
						break;
					case ReferenceFieldsCommandID: // FIELDS
						reqMgr = new ReferenceFieldsRequestManager(this);
						break;
					case ReferenceMethodsCommandID: // METHODS
						reqMgr = new ReferenceMethodsRequestManager(this);
						break;
					case ReferenceGetValuesCommandID: // GET_VALUES
						reqMgr = new ReferenceGetValuesRequestManager(this);
						break;
					case ReferenceSourceFileCommandID: // SOURCE_FILE
						reqMgr = new ReferenceSourceFileRequestManager(this);
						break;
					case ReferenceInterfacesCommandID: // INTERFACES
						reqMgr = new ReferenceInterfacesRequestManager(this);
						break;
					case ReferenceClassObjectCommandID: // CLASS_OBJECT
						reqMgr = new ReferenceClassObject(this);
						break;
					default: break;
				} //EndConst.ReferenceType.Command
				break;
			case ClassCommandSetID : // ClassType
				switch(commandID){
					case ClassSuperClassCommandID: // SUPERCLASS
						reqMgr = new ClassSuperClassRequestManager(this);
						break;
					case ClassSetValuesCommandID: // SET_VALUES
						reqMgr = new ClassSetValues(this);
						break;
					case ClassInvokeMethodCommandID: // INVOKE_METHOD
						reqMgr = new ClassInvokeMethodRequestManager(this);
						break;
					case ClassNewInstanceCommandID: // NEW_INSTANCE
						reqMgr = new ClassInvokeMethodRequestManager(this);
						break;
					default: break;
				} //EndConst.ClassType.Command
				break;
			case ArrayCommandSetID : // ArrayType
				switch(commandID){
					case ArrayNewInstanceCommandID: // NEW_INSTANCE
						reqMgr = new ArrayNewInstanceRequestManager(this);
						break;
					default: break;
				} //EndConst.ArrayType.Command
				break;
			case MethodCommandSetID : // Method
				switch(commandID){
					case MethodLineTableCommandID: // LINE_TABLE
						reqMgr = new MethodLineTableRequestManager(this);
						break;
					case MethodVariableTableCommandID: // VARIABLE_TABLE
						reqMgr = new MethodVariableTableRequestManager(this);
						break;
					case MethodIsObsoleteCommandID: // IS_OBSOLETE
						reqMgr = new MethodIsObsolete(this);
						break;
					default: break;
				} //EndConst.Method.Command
				break;
			case ObjectCommandSetID : // ObjectReference
				switch(commandID){
					case ObjectReferenceTypeCommandID: // REFERENCE_TYPE
						reqMgr = new ObjectRefTypeRequestManager(this);
						break;
					case ObjectGetValuesCommandID: // GET_VALUES
						reqMgr = new ObjectGetValuesRequestManager(this);
						break;
					case ObjectSetValuesCommandID: // SET_VALUES
						reqMgr = new ObjectSetValues(this);
						break;
					case ObjectInvokeMethodCommandID: // INVOKE_METHOD
						// Invoke instance method
						reqMgr = new ObjectInvokeMethodRequestManager(this);
						break;
					case IsCollectedCommandID: // IS_COLLECTED
						reqMgr = new IsCollectedRequestManager(this);
						break;
					default: break;
				} //EndConst.ObjectReference.Command
				break;
			case StringCommandSetID : // StringReference
				switch(commandID){
					case StringValueCommandID: // VALUE
						reqMgr = new StringValueRequestManager(this);
						break;
					default: break;
				} //EndConst.StringReference.Command
				break;
			case ThreadCommandSetID : // ThreadReference
				switch(commandID){
					case ThreadNameCommandID: // NAME
						reqMgr = new ThreadNameRequestManager(this);
						break;
					case ThreadSuspendCommandID: // SUSPEND
						reqMgr = new ThreadSuspendRequestManager(this);
						break;
					case ThreadResumeCommandID: // RESUME
						reqMgr = new ThreadResumeRequestManager(this);
						break;
					case ThreadStatusCommandID: // STATUS
						reqMgr = new ThreadStatusRequestManager(this);
						break;
					case ThreadGroupCommandID: // THREAD_GROUP
						reqMgr = new ThreadGroupRequestManager(this);
						break;
					case ThreadFramesCommandID: // FRAMES
						reqMgr = new ThreadFramesRequestManager(this);
						break;
					case ThreadFrameCountCommandID: // FRAME_COUNT
						reqMgr = new ThreadFrameCountManager(this);
						break;
					case ThreadStopCommandID: // STOP
						reqMgr = new ThreadStop(this);
						break;
					case ThreadSuspendCountCommandID: // SUSPEND_COUNT
						reqMgr = new ThreadSuspendCountRequestManager(this);
						break;
					default: break;
				} //EndConst.ThreadReference.Command
				break;
			case ThreadGroupCommandSetID : // ThreadGroupReference
				switch(commandID) {
                                        case ThreadGroupNameCommandID: // NAME
                                                reqMgr = new ThreadGroupNameRequestManager(this);
						break;
                                        case ThreadGroupParentCommandID: // PARENT
                                                reqMgr = new ThreadGroupParentRequestManager(this);
						break;
					default: break;
                                }
				break;
			case ArrayReferenceCommandSetID : // ArrayReference
				switch(commandID){
					case ArrayLengthCommandID: // LENGTH
						reqMgr = new ArrayLengthRequestManager(this);
						break;
					case ArrayGetValuesCommandID: // GET_VALUES
						reqMgr = new ArrayGetValuesRequestManager(this);
						break;
					case ArraySetValuesCommandID: // SET_VALUES
						reqMgr = new ArraySetValues(this);
						break;
					default: break;
				} //EndConst.ArrayReference.Command
				break;
			case ClassLoaderReferenceCommandSetID : // ClassLoaderReference
				switch(commandID){
					case VisibleClassesCommandID: // VISIBLE_CLASSES
						reqMgr = new VisibleClassesForLoaderRequestManager(this);
						break;
					default: break;
				} //EndConst.ClassLoaderReference.Command
				break;
			case EventRequestCommandSetID : // EventRequest
				switch(commandID) {
					case EventReqSetCommandID: // SET
						reqMgr = new EventRequestSetRequestManager(this);
						break;
					case EventReqClearCommandID: // CLEAR
						reqMgr = new EventRequestClearRequestManager(this);
						break;
					case EventReqClearAllBreakpointsCommandID: // CLEAR_ALL_BREAKPOINTS
						reqMgr = new EventRequestClearAllBreakpointsRequestManager(this);
						break;
					default: break;
				} //EndConst.EventRequest.Command
				break;
			case StackFrameCommandSetID : // StackFrame
				switch(commandID){
					case FrameGetValuesCommandID: // GET_VALUES
						reqMgr = new FrameGetValuesRequestManager(this);
						break;
					case FrameSetValuesCommandID: // SET_VALUES
						reqMgr = new FrameSetValues(this);
						break;
					case FrameThisObjectCommandID: // THIS_OBJECT
						reqMgr = new FrameThisObjectRequestManager(this);
						break;
					case FramePopFramesCommandID: // POP_FRAMES
						reqMgr = new FramePopFramesRequestManager(this);
						break;
					default: break;
				} //EndConst.StackFrame.Command
				break;
			case ClassObjectCommandSetID : // ClassObjectReference
				switch(commandID){
					case ReflectedTypeCommandID: // REFLECTED_TYPE
						reqMgr = new ClassObjectReflectedType(this);
						break;
					default: break;
				} //EndConst.ClassObjectReference.Command
				break;
			default: break;		
		}// EndConst.CommandSet 

  // Callers must handle this exception; no reply is sent for an unsupported command.
  if (reqMgr==null){ // command unknown to RequestManager
	   DebugThread.debug("Unsupported request in header: "+commandSet+'.'+commandID);
		 throw new UnsupportedOperationException();
  }
	else synchronized (RequestManager.lock) {
			// Stopping the recorder inside the lock keeps it from changing while another reply is
			// being recorded.
			SessionRecorder recorder;
			if ( stopRecording && (recorder=DebugThread.debugThread.recorder) != null) {
					recorder.stop();
					DebugThread.debug("Logging this debugging session...");
					DebugThread.debug(recorder.getLog());
			}
		// The whole buffer pair is passed on; the manager writes its reply header into bufs[0] and
		// its body into bufs[1].
		reqMgr.manageRequest( reqId, length, bufs );
		// toString is called after the request has run, so the manager's inspection fields are
		// already filled.
		DebugThread.debug("\nRequest "+commandSet+'.'+commandID+" is: "+reqMgr); // for testing
	}
} // END DispatchRequest

/**
 * Stores the header of a reply sent by the debugger; such replies are not expected.
 */
public final void dispatchReply(int length, int reqId, short errorCode) throws IOException
{
  // Only the header fields and error code are stored; no manager runs and no answer is sent.
  this.length = length;
  this.reqId = reqId;
  isReply = true;
  this.errorCode = errorCode;
	DebugThread.debug("The debugger is replying a JVM event (strange)...");
}

} // END CLASS
