/*
 * Working state of the debug thread once a debugger is connected. Each execute call reads a
 * bounded number of JDWP packets into shared header and data arrays and passes each to the
 * RequestMediator as a command or a reply. It then has the EventDispatcher produce and send
 * pending events. nextState hands the thread back to the InitConnectionState that created this
 * object.
 */
package com.privevel.debug;

import com.privevel.debug.reqMgr.RequestMediator;
import com.privevel.debug.reqMgr.event.EventDispatcher;
import com.sollalix.tools.BitManipulation;

import java.io.IOException;

import jdwp.Misc;

/**
 * Misc supplies RequestHeaderSize and the flag, command set and command offsets used unqualified
 * in manageRequest.
 */
public class EventAndRequestState extends DebugState implements Misc {
    // -------------------------------------------------------------------------------------//
    // Natives
    // -------------------------------------------------------------------------------------//
    /* Virtual Machine Request Management's Natives */
    public static native byte getSuspendPolicy();

    public static native int[] allThreadsIds();

    public static native int[] allClassesIds();

    public static native int[] getTypeIDFromName(char[] charName);

    public static native int getTypeIDFromClassObject(int classObject);

    public static native byte[] getTypeSignatureByTypeID(int typeID);

    public static native int getClassObjectByTypeID(int typeID);

    public static native int getClassLoaderByTypeID(int typeID);

    public static native byte getTypeTag(int typeID);

    public static native int getTypeModBits(int typeID);

    public static native int getType(int typeID);

    public static native int getArrayLength(int arrayID);

    public static native int getArrayValues(int arrayID, int firstIndex, int lengths, int[] bufValues);

    public static native int setArrayValue(int arrayID, int index, long value);

    public static native int getInitializationStatus(int typeID);

    public static native void holdEvents(boolean holds);

    /* Thread Reference Management's Natives */
    public static native int getThreadStatus(int threadID);

    public static native int getThreadNameID(int threadID);

    public static native int getThreadPriority(int threadID);

    public static native int getSuspendCount(int threadID);

    public static native int getNbStackFrames(int threadID);

    public static native int getValueByStackFrame(int threadID, long frameID, int slot, int typeID, boolean inStack, int[] value);

    /**
     * Set the value of a local variable
     */
    public static native int setValueByStackFrame(int threadID, long frameID, int slot, byte typeID, long value);

    public static native int getFrames(int threadID, long[] listOfFrames, int startFrame, int length);

    public static native int popFrames(int threadID, long frameID);

    public static native int getNbMethodsLocally(int typeID);

    public static native byte[] getMethodName(int typeID, int methodID);

    public static native byte[] getMethodSignature(int typeID, int methodID);

    public static native int invokeMethod(int objectID, int threadID, int classID, int methodID, byte[] arguments,long[] result);

    public static native long[] variableTable(int typeID, int methodID);

    public static native String getInternalName(int typeID);

    public static native int createString(byte[] b, int offset, int end);

    public static native int getStringLength(int stringID);

    public static native boolean getStringChars(int stringID, byte[] b, int offset);

    public static native int getID(Object obj);

    public static native boolean isValidObjectID(int objectID);

    public static native void disposeObject(int objectID);

    public static native int getMethodModBits(int methodID, int classID);

    public static native int[] getSlotsAndArgsInfosByMethod(int type, int methodID);

    public static native int getNbFieldsLocally(int typeID);

    public static native byte[] getFieldName(int typeID, int fieldID);

    public static native byte[] getFieldSignature(int typeID, int fieldID);

    public static native int getFieldModBits(int typeID, int fieldID);

    public static native int getFieldValue(int objectID, int typeID, int fieldID, int[] b);

    public static native int setFieldValue(int objectID, int typeID, int fieldID, long value);

    public static native void suspendVM();

    public static native int suspendThread(int threadID);

    public static native void resumeVM();

    public static native boolean resumeThread(int threadID);

    public static native boolean urgentEvent();

    public static native int nbLines(int typeID, int methodID);

    public static native int lineTable(int typeID, int methodID, long[] buf);

    public static native int sourceFile(int typeID);

    public static native int[] getInterfacesLocally(int typeID);

    public static native int getSuperClass(int typeID);

    public static native int throwException(int threadID, int exceptionID);

    public static native int newArray(int typeID, int length);

    // -------------------------------------------------------------------------------------//
    // Constants
    // -------------------------------------------------------------------------------------//
    /**
     * Indexes of buffers
     */
    /** Index of header buf in the packet buffers */
    public static final int HeaderBufferIdx = 0;
    /** Index of header data in the packet buffers */
    public static final int DataBufferIdx = 1;
    /** Maximum size of the request data */
    public static final int RequestDataMaxSize = 65536;
    /** Maximum number of requests handled in one execute() cycle */
    static final int maxRequest = 20;
    // -------------------------------------------------------------------------------------//
    // Fields
    // -------------------------------------------------------------------------------------//
    /** The buffer that will contain the header of the request (11 bytes) */
    public byte reqHeaderBuf[];
    /** The buffer that will contain the data of the request */
    public byte reqDataBuf[];
    EventDispatcher dispatcher;
    /**
     * Built around reqBufs, so it reads the same header and data arrays that manageRequest fills.
     */
    public RequestMediator reqMediator;
    /**
     * Buffer that contains arrays of bytes where to copy the request information (header and data).
     * reqBufs[0] = headerBuf where to copy the header of the request. reqBufs[1] = dataBuf where to copy the data of
     * the request. reqBufs are constants.
     */
    public byte reqBufs[][] = { reqHeaderBuf = new byte[RequestHeaderSize], reqDataBuf = new byte[RequestDataMaxSize] };
    /** How to get back to the initial state */
    public DebugState connectState;


    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------//
    // Methods
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------//
    /**
     * Constructor
     */
    public EventAndRequestState(DebugThread t, InitConnectionState initState) {
        super(t);
        // Field initializers run before this body, so reqHeaderBuf and reqDataBuf already exist
        // when reqBufs is handed to the mediator.
        reqMediator = new RequestMediator(reqBufs);
        dispatcher = new EventDispatcher(this);
        holdEvents(false);
        // Kept so nextState returns control to the same connection state object rather than a new
        // one.
        connectState = initState;
    }

    /**
     * Decodes a request
     * 
     * @return if a request has been handled
     */
    public boolean manageRequest() throws IOException {
        // Returning early when fewer header bytes are waiting keeps execute from blocking on the
        // header read; the data read below may still wait for the rest of the packet.
        if(dt.inputStream.available() < RequestHeaderSize) {
            return false;
        }

        try {
            // Get the header
            dt.readAll(reqHeaderBuf, RequestHeaderSize);
            // Decode the header
            int headerIdx = 0;
            // JDWP header layout: length and id as 4-byte ints, then a flags byte, then either
            // command set and command bytes or a 2-byte error code.
            int requestSize = BitManipulation.getInt(reqHeaderBuf, headerIdx, true);
            headerIdx += 4;
            int requestID = BitManipulation.getInt(reqHeaderBuf, headerIdx, true);
            headerIdx += 4;
            // Bit 0x80 of the flags byte marks a reply; any nonzero result counts as a reply.
            int isReply = reqHeaderBuf[FlagsOffset] & 0x80;
            short errorCode = 0;
            byte commandSet = 0;
            byte command = 0;
            if(isReply != 0) {
                // headerIdx is 8 here, so the error code is read from index 9, just after the
                // flags byte in the JDWP layout.
                errorCode = BitManipulation.getShort(reqHeaderBuf, headerIdx + 1, true);
            }
            else {
                commandSet = reqHeaderBuf[CommandSetOffset];
                command = reqHeaderBuf[CommandOffset];
            }
            // remove the header size from the request size
            requestSize -= RequestHeaderSize;
            // The length field counts the header too: with the 11-byte JDWP header, a length of 30
            // leaves 19 data bytes. A length below 11, or a body larger than the 65536-byte data
            // buffer, throws DebugThreadException, which ends the run loop.
            if(requestSize < 0 || requestSize > reqDataBuf.length) {
                throw new DebugThreadException("Invalid packet length");
            }
            // Read request's data if any
            dt.readAll(reqDataBuf, requestSize);
            // Recording happens before dispatch, so the recorder sees each packet even if
            // dispatching it then throws.
            record(reqHeaderBuf, reqDataBuf);
            if(DebugThread.VERBOSE >= 2) {
                DebugThread.debug((isReply != 0) ? "REPLY" : "REQUEST");
                EventAndRequestProductionTools.debugBuffer("HEADER", reqHeaderBuf, RequestHeaderSize);
                EventAndRequestProductionTools.debugBuffer("DATA", reqDataBuf, requestSize);
            }

            // Replies go to the mediator with their error code, commands with their command set
            // and command; both also get the body size and packet id.
            if(isReply != 0) {
                reqMediator.dispatchReply(requestSize, requestID, errorCode);
            }
            else {
                reqMediator.dispatchRequest(requestSize, requestID, commandSet, command);
            }
            return true;
        }
        catch(UnsupportedOperationException nse) {
            // An UnsupportedOperationException while reading or dispatching counts as no request
            // handled, which ends this cycle's request loop but not the thread.
            return false;
        }
    }

    /**
     * 
     * @see com.privevel.debug.DebugState#execute()
     */
    public void execute() {
        // Pre-decrement in the loop test allows exactly maxRequest packets: starting at 20, the
        // values 19 down to 0 pass and -1 stops the loop.
        int remainRequest = maxRequest;
        boolean urgentEvent = false;
        // The loop test runs in order: stop if dt.state was moved elsewhere, stop before reading
        // if the native side reports an urgent event, stop once the request budget is spent, and
        // stop when manageRequest handles nothing.
        try {
            // stops after a Dispose: the debugger's stream is not read any more
            while(dt.state == this && !(urgentEvent = urgentEvent()) && --remainRequest >= 0 && manageRequest()) {
                // if there is not enough request, exit the loop
                ;
            }
        }
        catch(IOException ioe) {
            // error always throws DebugThreadException, so an IO failure skips event sending and
            // ends the run loop with an error exit.
            DebugThread.error("Error during reception of request", ioe);
        }
        // urgentEvent is true here only when the native check itself ended the loop; any other
        // exit leaves the last check's false.
        if(urgentEvent) {
            DebugThread.debug("An urgent event has come");
        }
        // Events are produced and sent every cycle, even when no request arrived or the state just
        // changed.
        dispatcher.produceEvents();
        dispatcher.sendEvents();
        // check task number
        if(Thread.activeCount() == 0) {
            // DebugThread.run catches this and exits with code 0.
            throw new NormalTerminationException();
        }

    }

    /**
     * 
     * @see com.privevel.debug.DebugState#nextState()
     */
    public void nextState() {
        // On the next run cycle the saved InitConnectionState executes, closing the old sockets
        // and opening a new debugger connection.
        dt.state = connectState;
    }
}
