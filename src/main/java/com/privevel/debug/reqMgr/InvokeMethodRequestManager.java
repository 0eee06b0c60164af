package com.privevel.debug.reqMgr;

import com.privevel.debug.DebugThread;
import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

import jdwp.Tag;
import jdwp.Value;

/**
 * This class is extended by the request managers for the invoke method
 * commands.
 * <p>
 * The request is synchronous: the thread executing the request waits for
 * the invocation to finish, or for a timeout, before going on.
 * The invocation itself is run by a separate "invoker" thread, which writes
 * the reply and then notifies the waiting thread.
 * </p>
 */
public abstract class InvokeMethodRequestManager extends RequestManager implements Runnable{

    /** The object the method is invoked on. */
    public int objectID;

    /** The invoked method. */
    public int methodID;

    /** The thread in which the method is invoked. */
    public int threadID;

    /** The class of the invoked method. */
    public int classID;

    /** The arguments of the invocation, as tagged values. */
    public byte[] args;

    /** The buffers taken from the mediator. */
    public byte[][] bufs;

    /**
     * Kept in a field so that run(), on the invoker thread, can write the reply header with this
     * request's id.
     */
    public int reqID;

    /**
     * timeout of a method invokation, in milliseconds.
     */
    public static final int INVOKE_METHOD_TIMEOUT = 3000;

    /**This method just calls the super method*/
    public InvokeMethodRequestManager(RequestMediator reqState){
	super(reqState);
	// run() reads and writes these mediator buffers, not the bufs array passed to manageRequest.
	this.bufs = reqState.bufs;
    }

    /**
     * Parses the request, starts the invoker thread and waits until it has
     * answered or the timeout has expired.
     * @param reqID the id of the request. Used in writeReplyHeader method calls.
     * @param pktLen the length of the packet.
     * @param bufs bufs[0] holds the reply header, bufs[1] the request data
     * and afterwards the reply data.
     */
    public final void manageRequest(int reqID, int pktLen, byte[][] bufs){
	byte[] bufReq = bufs[1];

	this.reqID = reqID;
	objectID = getObjectID(bufReq);

	threadID = getThreadID(bufReq);

	classID = getClassID(bufReq);

	methodID = getMethodID(bufReq);

	int nbArg = getNbArguments(bufReq);

	int offset = getArgumentsOffset();

	// each argument takes at least its tag byte in the request
	if(nbArg < 0 || nbArg > bufReq.length - offset){
	    // The error reply has no body: the packet is the header only.
	    writeReplyHeader(bufs[0],RequestManager.HEADERLEN,reqID,jdwp.Error.ILLEGAL_ARGUMENT);
	    reply(bufs[0], bufs[1], RequestManager.HEADERLEN);
	    return;
	}

	Value[] argValues = new Value[nbArg];

	// read arguments
	int length = 0;
	// Arguments are read in request order. Their sizes are summed so that packedArgs is exactly as
	// long as the packed values.
	for(int i=0; i<nbArg; i++){
	    argValues[i] = new Value();
	    offset= Value.get(argValues[i], bufReq, offset);
	    length += argValues[i].size();
	}

	byte[] packedArgs = new byte[length];

	// conversion into byte[]
	offset = 0;
	for(int i=0; i<nbArg; i++){
	    offset = argValues[i].put(packedArgs, offset, true);
	}

	this.args=packedArgs;

	Thread th = new Thread(this, "invoker");
	DebugThread.setDebugThread(th,1);

	// the invoker runs with the priority of the target thread
	int prio = EventAndRequestState.getThreadPriority(threadID);
	// -1 means the thread is unknown. The invoker thread is then never started.
	if(prio==-1){
	    // unknown thread
	    writeReplyHeader(bufs[0],RequestManager.HEADERLEN,reqID,jdwp.Error.INVALID_THREAD);
	    reply(bufs[0], bufs[1], RequestManager.HEADERLEN);
	    return;
	}
	// The priority is set before start() so the invocation runs at the target thread's priority
	// from its first instruction.
	th.setPriority(prio);


	th.start();

	try{
	    // Waits at most INVOKE_METHOD_TIMEOUT ms (3000). This thread writes no reply of its own;
	    // the invoker replies and calls notifyAll. An interrupt just ends the wait early.
	    lock.wait(INVOKE_METHOD_TIMEOUT);
	}
	catch(InterruptedException e){
	}

    }

    /**
     * The real invokation method.
     */
    public void run(){
	byte[] bufReq = bufs[1];

	// retValue[0] receives the raw return value, retValue[1] the exception object ID (0 when
	// none).
	long[] retValue = new long[2];

	short error = 0;

	// A non-negative result is the tag of the return value; a negative result is an error code
	// mapped below.
	byte tag = (byte)EventAndRequestState.invokeMethod(objectID,threadID,classID,methodID,args,retValue);
	if(tag<0){
	    // On error there is no return value to report, so it is cleared.
	    retValue[0] = 0;
	    switch (tag){
	    case -1:
		error=jdwp.Error.INVALID_OBJECT;
		break;
	    case -2:
		error=jdwp.Error.INVALID_CLASS;
		break;
	    case -3:
		error=jdwp.Error.INVALID_METHOD_ID;
		break;
	    case -4:
		error=jdwp.Error.INVALID_THREAD;
		break;
	    case -5:
		error=jdwp.Error.THREAD_NOT_SUSPENDED;
		break;
	    case -6:
		error=jdwp.Error.INVALID_TYPESTATE;
		break;
	    case -7:
		error=jdwp.Error.OUT_OF_MEMORY;
		break;
	    case -8:
		error = jdwp.Error.ILLEGAL_ARGUMENT;
		break;
	    }
	}

	// The reply is built in bufs[1] from offset 0, overwriting the request data.
	int off = 0;

	long ret = retValue[0];

	final int exception = (int) retValue[1];

	// Held while replying so that notifyAll wakes the thread waiting in manageRequest only after
	// the reply is sent.
	synchronized(lock){

	    // if no exception, pack the return value
	    if(tag>=0){
		bufReq[off++] = tag;

		Value rst = new Value(tag,ret);

		off = rst.put(bufReq, off, false);

		// An object tag with ID 0 means no exception was thrown.
		bufReq[off++] = Tag.OBJECT;
		BitManipulation.putInt(bufReq,off, true, 0);
	    }

	    // else pack the exception
	    else if(exception != 0){
		// null return value
		bufReq[off++] = Tag.OBJECT;
		Value ex = new Value(Tag.OBJECT, 0);
		off = ex.put(bufReq, off, false);

		// pack the objectID of the exception
		// add 'L' as object tag
		bufReq[off++] = Tag.OBJECT;
		BitManipulation.putInt(bufReq, off, true, exception);
	    }

	    // skip the exception object ID
	    off+=4;

	    // writes the header for the packet
	    bufReq =  bufs[0];
	    // The body is the tagged return value, then an object tag and a 4-byte exception ID.
	    final int pktLen = RequestManager.HEADERLEN+off;

	    writeReplyHeader(bufReq, pktLen, reqID, error);

	    reply( bufs[0], bufs[1], pktLen);

	    // notify the requestManager thread
	    lock.notifyAll();
	}
    }

    /**
     * Gets the objectID involved in the invocation.
     */
    public abstract int getObjectID(byte[] msg);

    /**
     * Gets the threadID involved in the invocation.
     */
    public abstract int getThreadID(byte[] msg);

    /**
     * Gets the classID involved in the invocation.
     */
    public abstract int getClassID(byte[] msg);

    /**
     * Gets the methodID involved in the invocation.
     */
    public abstract int getMethodID(byte[] msg);

    /**
     * Gets the number of arguments to invoke the method with.
     */
    public abstract int getNbArguments(byte[] msg);

    /**
     * Gets the offset in the message where the argument begin.
     */
    public abstract int getArgumentsOffset();
}
