package com.privevel.debug.reqMgr;

import com.sollalix.tools.BitManipulation;

/**
 * Request layout: object at 0, thread at 4, class at 12, method at 16, argument count at 20,
 * arguments from 24. Bytes 8 to 11 are not read by these getters.
 */
public class ObjectInvokeMethodRequestManager extends InvokeMethodRequestManager {

    /** Offset of the object ID in the request. */
    private final static int objectIDOffset = 0;

    /** Offset of the thread ID in the request. */
    private final static int threadIDOffset=4;

    private final static int classIDOffset=12;

    private final static int methodIDOffset = 16;

    private final static int noArgumentsOffset=20;

    private final static int argumentsOffset=24;


    /** This constructor just calls the super constructor */
    public ObjectInvokeMethodRequestManager(RequestMediator reqState) {
	super(reqState);
    }

    /**
     * Gets the objectID involved in the invocation.
     */
    public int getObjectID(byte[] msg){
	return BitManipulation.getInt(msg,objectIDOffset,true);
    }

    /**
     * Gets the threadID involved in the invocation.
     */
    public int getThreadID(byte[] msg){
	return BitManipulation.getInt(msg,threadIDOffset,true);
    }

    /**
     * Gets the classID involved in the invocation.
     */
    public int getClassID(byte[] msg){
	// Class IDs on the wire are the local index plus one.
	return BitManipulation.getInt(msg,classIDOffset,true)-1;
    }

    /**
     * Gets the methodID involved in the invocation.
     */
    public int getMethodID(byte[] msg){
	return BitManipulation.getInt(msg,methodIDOffset,true);
    }

    /**
     * Gets the number of arguments to invoke the method with.
     */
    public int getNbArguments(byte[] msg){
	return BitManipulation.getInt(msg,noArgumentsOffset,true);
    }

    /**
     * Gets the offset in the message where the argument begin.
     */
    public int getArgumentsOffset(){
	return argumentsOffset;
    }

    public String toString(){
        return super.toString();
    }

}
