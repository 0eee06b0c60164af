package com.privevel.debug.reqMgr;

import com.sollalix.tools.BitManipulation;

/**
 * Allows to manage the command 3-3 (ClassType, InvokeMethod): invokes a static method.
 * 
 * No instance is needed here: the object ID is always 0, only the class ID, the method ID
 * and the thread ID are read from the request.
 * @see RequestManager
 * 
 */
public class ClassInvokeMethodRequestManager
extends InvokeMethodRequestManager
{

	/***************************************************************************
     * FIELDS
     */

	/**
	 * Start index of the class ID in a packet's <code>data</code> field
	 */
    private static final int classIDOffset = 8;

    /**
	 * Start index of the thread ID in a packet's <code>data</code> field
	 */
	private static final int threadIDOffset = 4;

	/**
	 * Start index of the method ID in a packet's <code>data</code> field
	 */
    private static final int methodIDOffset = 12;

	/**
	 * Start index of the number of arguments in a packet's <code>data</code> field
	 */
    private static final int noArgumentsOffset = 16;

	/**
	 * Start index of the arguments in a packet's <code>data</code> field
	 */
	private static final int argumentsOffset = 20;
	
	
	/***************************************************************************
     * METHODS
     */
	
	/**
	 * Returns the ID of the object having its method invoked
	 * @return 0, a static method doesn't need any object
	 */
	public int getObjectID(final byte[] data) {
		// A static invocation has no receiver, so 0 is returned whatever the data holds.
		return 0;
	}

    /**
     * Returns the ID of the thread used to invoke the method
     * @param data The field <code>data</code> of the packet which is currently handled
	 * @return The thread id
     */
	public int getThreadID(final byte[] data) {
		// None of these getters reads bytes 0 to 3. The layout read is the thread at 4, the class
		// at 8, the method at 12, the count at 16 and the arguments from 20.
		return BitManipulation.getInt(data, threadIDOffset, true);
	}

	/**
     * Returns the ID of the class which defines the method.
     * The ID sent in the packet is one more than the internal one, so one is removed.
     * @param data The field <code>data</code> of the packet which is currently handled
	 * @return The class id
     */
	public int getClassID(final byte[] data) {
		// Subtracting 1 undoes the +1 shift applied when type IDs are sent, so wire ID 5 becomes
		// internal ID 4.
		return BitManipulation.getInt(data, classIDOffset, true)-1;
	}

	/**
     * Returns the ID of the method to invoke
     * @param data The field <code>data</code> of the packet which is currently handled
	 * @return The method id
     */  
	public int getMethodID(final byte[] data) {
		// The method ID is used as sent, without any shift.
		return BitManipulation.getInt(data, methodIDOffset, true);
	}

    /**
     * Returns the number of arguments used to invoke the method
     * @param data The field <code>data</code> of the packet which is currently handled
	 * @return How many arguments the method needs
     */
	public int getNbArguments(final byte[] data) {
		return BitManipulation.getInt(data, noArgumentsOffset, true);
	}
	
    /**
	 * Returns the offset where the arguments start in a packet's <code>data</code> field.
	 * @return The offset where the arguments start in the packet which is currently handle
	 */
	public int getArgumentsOffset() {
		// The arguments start at 20, after five 4-byte fields (offsets 0 to 19).
		return argumentsOffset;
	}

	/**
	 * Standard constructor
	 * @param mediator The reference to the mediator in charge of managing this request
	 */
    public ClassInvokeMethodRequestManager(final RequestMediator mediator) { 
        super(mediator);
    }
    
	/**
	 * Returns some information about this instance as a <code>String</code>.<br>
	 * Standard implementation: quite the same than the superclass except we mention the <code>RequestManager</code>'s name.
	 * @return Some information about this instance as a <code>String</code>
	 */
	public String toString() {
		return super.toString();
	}

	
    
}
