/*
 * Answers the JDWP Set command. The request data is read in order: one byte of event kind, turned
 * into the VM's kind by toISTEvent; one byte of suspend policy; a big-endian four-byte modifier
 * count; then the modifiers. EventDispatcher.eventRequest reserves the request first. Each
 * modifier is then built on the reserved ID and reads its own bytes, and finalizeEventRequest
 * completes the request. An InvalidEventRequestException raised after the reservation clears the
 * request again. The reply is written over the request data and carries the request ID only when
 * there is no error.
 */
package com.privevel.debug.reqMgr;

import com.privevel.debug.DebugThread;
import com.privevel.debug.reqMgr.event.ClassExcludeEventModifier;
import com.privevel.debug.reqMgr.event.ClassMatchEventModifier;
import com.privevel.debug.reqMgr.event.ClassOnlyEventModifier;
import com.privevel.debug.reqMgr.event.ConditionalEventModifier;
import com.privevel.debug.reqMgr.event.CountEventModifier;
import com.privevel.debug.reqMgr.event.EventDispatcher;
import com.privevel.debug.reqMgr.event.EventModifier;
import com.privevel.debug.reqMgr.event.ExceptionOnlyEventModifier;
import com.privevel.debug.reqMgr.event.FieldOnlyEventModifier;
import com.privevel.debug.reqMgr.event.InstanceOnlyEventModifier;
import com.privevel.debug.reqMgr.event.InvalidEventRequestException;
import com.privevel.debug.reqMgr.event.LocationOnlyEventModifier;
import com.privevel.debug.reqMgr.event.StepEventModifier;
import com.privevel.debug.reqMgr.event.ThreadOnlyEventModifier;
import com.sollalix.tools.BitManipulation;

import jdwp.EventKind;
import jdwp.ISTEvents;
import jdwp.ModKind;

/**
 * EventRequest Command 1.
 * <br> Sets an event request: the event kind, the suspend policy, then the
 * modifiers, each one read and registered by its event modifier.
 * <br> Replies the ID of the request.
 */
public class EventRequestSetRequestManager extends RequestManager {

	/** Stores the result of one execution, for inspection only. */
	public int eventKind;
	public int requestID;

	public EventRequestSetRequestManager(RequestMediator mediator) {
		super(mediator);
	}

	/**
	 * Converts a jdwp.EventKind value into the jdwp.ISTEvents kind the VM knows.
	 * @return the ISTEvents kind, -1 if there is none
	 */
	public static int toISTEvent(byte eventKind) {
		// Each of the sixteen JDWP kinds handled here maps to its VM kind. Any other byte gives
		// -1, which both the Set and Clear managers turn into INVALID_EVENT_TYPE.
		switch (eventKind) {
			case EventKind.VM_START: return ISTEvents.ISTVMStartEvent;
			case EventKind.VM_DEATH: return ISTEvents.ISTVMDeathEvent;
			case EventKind.THREAD_START: return ISTEvents.ISTThreadStartEvent;
			case EventKind.THREAD_DEATH: return ISTEvents.ISTThreadDeathEvent;
			case EventKind.CLASS_PREPARE: return ISTEvents.ISTClassPrepareEvent;
			case EventKind.CLASS_UNLOAD: return ISTEvents.ISTClassUnloadEvent;
			case EventKind.FIELD_ACCESS: return ISTEvents.ISTFieldAccessEvent;
			case EventKind.FIELD_MODIFICATION: return ISTEvents.ISTFieldModificationEvent;
			case EventKind.EXCEPTION: return ISTEvents.ISTExceptionEvent;
			case EventKind.BREAKPOINT: return ISTEvents.ISTBreakpointEvent;
			case EventKind.SINGLE_STEP: return ISTEvents.ISTSingleStepEvent;
			case EventKind.METHOD_ENTRY: return ISTEvents.ISTMethodEntryEvent;
			case EventKind.METHOD_EXIT: return ISTEvents.ISTMethodExitEvent;
			case EventKind.FRAME_POP: return ISTEvents.ISTFramePopEvent;
			case EventKind.CLASS_LOAD: return ISTEvents.ISTClassLoadEvent;
			case EventKind.USER_DEFINED: return ISTEvents.ISTUserDefinedEvent;
			default: return -1;
		}
	}

	public void manageRequest(int reqID, int reqLength, byte[][] buffers) {
		// The reply body is written into this same buffer, so every request byte must be read
		// before the reply is prepared at the end.
		byte[] replyData = buffers[1]; // reqData

		int offset = 0;
		eventKind = toISTEvent(replyData[offset++]);
		byte suspendPolicy = replyData[offset++];
		// The kind and the policy take offsets 0 and 1, so the count is read at offset 2 and the
		// first modifier kind byte sits at offset 6.
		int nbModifiers = BitManipulation.getInt(replyData, offset, true);
		offset += 4;
		short errorCode = 0;

		if (eventKind == -1) {
			errorCode = jdwp.Error.INVALID_EVENT_TYPE;
		}
		else {
			// The request is reserved before any modifier is read, so each modifier can be built
			// on requestID. A result of 0 or below is a refusal, not an ID.
			requestID = EventDispatcher.eventRequest(eventKind, suspendPolicy, (byte)nbModifiers);
			// a refused request is a negated jdwp.Error
			if (requestID <= 0) errorCode = (short)-requestID;
		}

		try {
			// The loop runs only while the error code is 0, so a refused kind or reservation skips
			// every modifier. Each constructor gets the offset just past its kind byte, and
			// readModifier returns the offset of the next modifier.
			while (errorCode == 0 && --nbModifiers >= 0) {
				EventModifier modifier;
				switch (replyData[offset++]) {
					case ModKind.Count: modifier = new CountEventModifier(requestID, replyData, offset); break;
					case ModKind.Conditional: modifier = new ConditionalEventModifier(requestID, replyData, offset); break;
					case ModKind.ThreadOnly: modifier = new ThreadOnlyEventModifier(requestID, replyData, offset); break;
					case ModKind.ClassOnly: modifier = new ClassOnlyEventModifier(requestID, replyData, offset); break;
					case ModKind.ClassMatch: modifier = new ClassMatchEventModifier(requestID, replyData, offset); break;
					case ModKind.ClassExclude: modifier = new ClassExcludeEventModifier(requestID, replyData, offset); break;
					case ModKind.LocationOnly: modifier = new LocationOnlyEventModifier(requestID, replyData, offset); break;
					case ModKind.ExceptionOnly: modifier = new ExceptionOnlyEventModifier(requestID, replyData, offset); break;
					case ModKind.FieldOnly: modifier = new FieldOnlyEventModifier(requestID, replyData, offset); break;
					case ModKind.Step: modifier = new StepEventModifier(requestID, replyData, offset); break;
					case ModKind.InstanceOnly: modifier = new InstanceOnlyEventModifier(requestID, replyData, offset); break;
					// An unknown modifier kind leaves the loop through the catch below and is
					// answered with ILLEGAL_ARGUMENT.
					default: throw new InvalidEventRequestException(jdwp.Error.ILLEGAL_ARGUMENT);
				}
				offset = modifier.readModifier();
				DebugThread.debug(modifier.toString());
			}
			// Finalizing happens only after all modifiers are read without error. Its result
			// becomes the reply's error code, where 0 means success.
			if (errorCode == 0) errorCode = EventDispatcher.finalizeEventRequest(requestID);
		}
		catch (InvalidEventRequestException e) {
			errorCode = e.errorCode;
			// The reserved request is dropped here, so a request holding only part of its
			// modifiers does not stay in the dispatcher.
			EventDispatcher.clearRequest(eventKind, requestID);
		}

		// Prepare the reply
		offset = 0;
		// On success the body is the four-byte request ID, so the reply takes HEADERLEN + 4 bytes;
		// on error the reply is the header alone.
		if (errorCode == 0) {
			BitManipulation.putInt(replyData, offset, true, requestID);
			offset += 4;
		}
		int replyLength = RequestManager.HEADERLEN + offset;
		RequestManager.writeReplyHeader(buffers[0], replyLength, reqID, errorCode);
		reply(buffers[0], buffers[1], replyLength);
	}

	public String toString() {
		return super.toString();
	}

} //EndClass
