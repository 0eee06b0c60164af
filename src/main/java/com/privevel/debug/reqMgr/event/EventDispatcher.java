package com.privevel.debug.reqMgr.event;

import com.privevel.debug.DebugState;
import com.privevel.debug.DebugThread;
import com.privevel.debug.DebugThreadException;
import com.privevel.debug.EventAndRequestProductionTools;
import com.privevel.debug.EventAndRequestState;
import com.privevel.debug.InitConnectionState;
import com.privevel.debug.RequestCounter;
import com.privevel.debug.reqMgr.RequestManager;
import com.privevel.debug.support.Tools;
import com.sollalix.tools.BitManipulation;

import java.io.IOException;
import java.io.OutputStream;

import jdwp.ISTEvents;
import jdwp.Location;
import jdwp.Misc;
import jdwp.MiscSizes;
import jdwp.Value;

/**
 * The <code>EventDispatcher</code> class gathers all features needed to dispatch
 * events on the JDWP network.
 */
public class EventDispatcher implements Misc, ISTEvents {

    /**
     * This holds the class signature chars read by produceClassPrepareEvent and
     * produceClassUnloadEvent. It must be filled before those calls, and signatureSize may not
     * exceed its 200 chars.
     */
    public char[] charBuffer = new char[200];

    public RequestCounter reqCounter = RequestCounter.getInstance();

    public DebugState debugState;

    /**
     * This is the capacity of the data buffer; eventProduced flushes whenever the next event would
     * push the buffered length past it.
     */
    public static final int EventDataSize = 250;
    /**
     * The data buffer starts with a suspend policy byte and a 4-byte event count, so events are
     * appended from offset 5. It is also the length of an empty composite event.
     */
    public static final int EventDataMinLength = 5;
    public static final int EventKindOffset = 0; // single byte event kind

    public static final int MaxEventDataSize = EventDataSize - 50;

    /**
     * This is the start of the most recently buffered event; the next event's compare zone is
     * checked against it.
     */
    public int eventDataLastEventOffset;
    public int eventDataCurrentLength = EventDataMinLength;

    public int nbEvents; // number of events in the composite event

    /**Event commands : first array for the header, second for the data.*/
    public static byte[][] eventCommandBuffers;

    // composite events dispatching rules, indexed by event ID:
    // mask of the allowed neighbours, offset and size of the data zone which
    // must be equal to the one of the previous event. A mask of -1 marks an
    // event which is always sent alone.
    private int[][] eventRules;

    /**
     * These index into each per-event rule array.
     */
    public static final int EventRuleMaskIdx = 0,
                            EventRuleCompareZoneOffsetIdx = 1,
                            EventRuleCompareZoneSizeIdx = 2;

    /**
     * -1 has every bit set, so after a send the next event passes any neighbour mask test and
     * starts a new composite event.
     */
    private int lastEventMask = -1;

    // cumulative suspend policy of the composite event
    private byte compositeEventSuspendPolicy;

    /** buffer used to build the data of a single event */
    public byte[] data = new byte[200];

    /**
     * One instance is reused for every event carrying a location: init fills it and put writes it,
     * so nothing is allocated per event.
     */
    private Location location = new Location();

    private Value value = new Value();

    /**
     * Events bufferer.
     */
    public EventDispatcher(EventAndRequestState debugState) {
        // eventCommandBuffers is static, so every construction replaces the buffers shared by all
        // instances and drops any events still buffered.
        this.debugState = debugState;

        /**
         * 2 buffers are needed : one for the data and one for the header.
         * This is necessary as we don't know a priori the number of events generated
         * so, the size of the buffer.
         */
        eventCommandBuffers = new byte[2][];
        // Index 0 is the fixed-size request header and index 1 the composite event data.
        eventCommandBuffers[0] = new byte[RequestHeaderSize];
        eventCommandBuffers[1] = new byte[EventDataSize];

        initEventRules();
    }

    /**
     * Events bufferer.
     */
    public EventDispatcher(InitConnectionState debugState) {
        // This is the same setup as the other constructor; the two differ only in the state type
        // they accept.
        this.debugState = debugState;

        /**
         * 2 buffers are needed : one for the data and one for the header.
         * This is necessary as we don't know a priori the number of events generated
         * so, the size of the buffer.
         */
        eventCommandBuffers = new byte[2][];
        eventCommandBuffers[0] = new byte[RequestHeaderSize];
        eventCommandBuffers[1] = new byte[EventDataSize];

        initEventRules();
    }

    /** Reset the commonly used fields */
    private final void resetNbEvents() {
        // This keeps the 5-byte prefix reserved for the suspend policy and event count.
        eventDataCurrentLength = EventDataMinLength;
        nbEvents = 0;
    }

    /**
     * Finish to put the header information.
     * @return The size of the generated event data
     */
    private final int finalizeEventBuffer() {
        // The header's total length is the header size plus the data length, and each packet takes
        // a fresh ID from the request counter.
        byte[] buf = eventCommandBuffers[0];
        int offset = 0;

        // Event command set, Composite command
        RequestManager.writeRequestHeader(buf, RequestHeaderSize + eventDataCurrentLength, reqCounter.incr(),
                           EventCommandSetID, EventCommandID);

        /**
         * Write the beginning of the data: suspend policy and number of events
         */
        buf = eventCommandBuffers[1];

        // This evaluates to 0: the suspend policy byte and the 4-byte count fill the prefix
        // reserved by EventDataMinLength.
        offset = EventDataMinLength - 5;

        buf[offset++] = compositeEventSuspendPolicy;
        // The policy is cleared here so the next composite event merges policies starting from 0.
        compositeEventSuspendPolicy = 0;

        BitManipulation.putInt(buf, offset, true, nbEvents);

        // For example, two 9-byte THREAD_START events give 5 + 18 = 23 data bytes.
        return eventDataCurrentLength;
    }

    /**
     * Sends the bufferized event information to the debugger, and rollbacks the
     * events information : a subsequent call to <code>eventProduced</code> will store
     * information at the begining of the buffers, as if nothing is in.
     */
    public void sendEvents() {
        // nothing to do if there's no events to send
        if (nbEvents == 0) {
            // An empty send returns here and leaves lastEventMask unchanged.
            return;
        }

        DebugThread.debug("Sending " + nbEvents + " event(s) on network");

        // This fills the header and the prefix. From here on the suspend policy is already
        // cleared, even if a write below fails.
        int dataLength = finalizeEventBuffer();

        OutputStream s = debugState.dt.outputStream;

        boolean doesRecord = (debugState.dt.recorder != null);

        // Header and data are written under the shared lock, so no other writer holding it can
        // interleave bytes between them.
        synchronized(RequestManager.lock) {
            if (doesRecord) {
                // Recording happens before the writes, so a packet that fails to send is still
                // recorded.
                debugState.dt.recorder.record(eventCommandBuffers[0], eventCommandBuffers[1]);
            }

            try {
                if (DebugThread.VERBOSE >= 2) {
                    EventAndRequestProductionTools.debugBuffer("HEADER",eventCommandBuffers[0], RequestHeaderSize);
                }

                // The header buffer is always written whole; the data buffer only up to
                // dataLength.
                s.write(eventCommandBuffers[0]);
            }
            catch (IOException e) {
                DebugThread.error("IOException while sending events (header)", e);
                // On failure, nbEvents and the buffered data stay as they were, because the reset
                // below is skipped.
                throw new DebugThreadException("IOException while sending events");
            }

            try {
                if (DebugThread.VERBOSE >= 2) {
                    EventAndRequestProductionTools.debugBuffer("DATA", eventCommandBuffers[1],dataLength);
                }

                s.write(eventCommandBuffers[1], 0, dataLength);
            }
            catch (IOException e) {
                DebugThread.error("IOException while sending events (data)", e);
                throw new DebugThreadException("IOException while sending events");
            }
        }

        // reset environment
        lastEventMask = -1;
        // The last event kind and the length are forgotten, so the next eventProduced starts a new
        // composite event at offset 5.
        resetNbEvents();
    }

    /**
     * Registers the Event request for a given event kind and suspend and modifier counts.
     *
     * @param eventKind the kind of event associated with the request, referenced by a
     * jdwp.ISTEvents.? constant
     * @param suspendPolicy can take the values <code>jdwp.EventRequest.SUSPEND_NONE</code>,
     * <code>jdwp.EventRequest.SUSPEND_EVENT_THREAD</code> or <code>jdwp.EventRequest.SUSPEND_ALL</code>.
     * @see jdwp.EventRequest
     * @param modifierCount the number of modifiers of the event request
     * @return the ID of the event request for further reference to the
     * event or a jdwp.Error constant (if id<=0)
     */
    public static native int eventRequest(int eventKind,
                                          byte suspendPolicy,
                                          byte modifierCount); /*-{
        return (int) HotSpotDebugState::EventRequest(eventKind,
                                                     suspendPolicy,
                                                     modifierCount);
    }-*/;

    /**
     * Clear an event request.
     *
     * @param eventKind the kind of event request, referenced by an
     * ISTEVents.? constant
     * @param requestID the ID of the request to clear
     */
    public static native void clearRequest(int eventKind, int requestID); /*-{
        HotSpotDebugState::clearRequest(eventKind, requestID);
    }-*/;

    /**
     * Clear all requests of the specified event kind.
     *
     * @param eventKind the kind of event request, referenced by an
     * ISTEVents.? constant
     */
    public static native void clearAllRequests(int eventKind); /*-{
        HotSpotDebugState::clearAllRequests(eventKind);
    }-*/;

    /**
     * Each add*Modifier returns a jdwp.Error code. The modifier classes throw
     * InvalidEventRequestException for anything other than NONE.
     */
    public static native short addCountModifier(int evReqID, int count); /*-{
        return HotSpotDebugState::addCountModifier(evReqID, count);
    }-*/;

    public static native short addThreadOnlyModifier(int evReqID, int threadID); /*-{
        return HotSpotDebugState::addThreadOnlyModifier(evReqID, threadID);
    }-*/;

    public static native short addClassOnlyModifier(int evReqID, int classID); /*-{
        return HotSpotDebugState::addClassOnlyModifier(evReqID, classID);
    }-*/;

    public static native short addClassMatchModifier(int evReqID, String classPattern);  /*-{
        return HotSpotDebugState::addClassMatchModifier(evReqID, classPattern);
    }-*/;

    public static native short addClassExcludeModifier(int evReqID, String classPattern); /*-{
        return HotSpotDebugState::addClassExcludeModifier(evReqID, classPattern);
    }-*/;

    public static native short addLocationOnlyModifier(int evReqID, byte typeTag, int classID,
                                                int realMethodClassID, int methodID,
                                                long index); /*-{
        return HotSpotDebugState::addLocationOnlyModifier(evReqID, typeTag, classID, realMethodClassID,
                                                          methodID, index);
    }-*/;

    public static native short addExceptionOnlyModifier(int evReqID,
                                                        int exceptionTypeID,
                                                        boolean caught,
                                                        boolean uncaught); /*-{
        return HotSpotDebugState::addExceptionOnlyModifier(evReqID,
                                                           exceptionTypeID,
                                                           caught,
                                                           uncaught);
    }-*/;

    public static native short addFieldOnlyModifier(int evReqID, int declaring,
                                                    int fieldID); /*-{
        return HotSpotDebugState::addFieldOnlyModifier(evReqID, declaring, fieldID);
    }-*/;

    public static native short addStepModifier(int evReqID, int threadID,int stepSize,
                                               int stepDepth); /*-{
        return HotSpotDebugState::addStepModifier(evReqID, threadID, stepSize, stepDepth);
    }-*/;

    public static native short addInstanceOnlyModifier(int evReqID,
                                                       int objectID);/*-{
        return HotSpotDebugState::addInstanceOnlyModifier(evReqID, objectID);
    }-*/;

    public static native short finalizeEventRequest(int evReqID); /*-{
        return HotSpotDebugState::finalizeEventRequest(evReqID);
    }-*/;

    /**
     * Tells the VM to resume its execution and produce debugging events.
     */
    public native void produceEvents(); /*-{
        HotSpotDebugState::produceDebuggingEvents_g();
    }-*/;

    /**
    * Composite event dispatching rules initialization
    */
    private void initEventRules() {
        // There is one rule array per event ID, and eventProduced indexes it directly, so every ID
        // passed there needs an entry here.
        eventRules = new int[NbISTEvents][];

        // This single-element array holds only the mask, because eventProduced never reads a
        // compare zone for singleton events.
        int SingletonRules[] = new int[] { SingletonEvent };

        eventRules[ISTVMStartEvent] = SingletonRules; // VM_START
        eventRules[ISTVMDeathEvent] = SingletonRules; // VM_DEATH

        // THREAD_START
        eventRules[ISTThreadStartEvent] = new int[3];
        eventRules[ISTThreadStartEvent][EventRuleMaskIdx] = ISTThreadStartEventMask;
        eventRules[ISTThreadStartEvent][EventRuleCompareZoneOffsetIdx] = THREAD_STARTDEATH_threadIdOffset;    // offset of the thread id
        eventRules[ISTThreadStartEvent][EventRuleCompareZoneSizeIdx] = MiscSizes.ThreadIDSize;

        // THREAD_DEATH
        eventRules[ISTThreadDeathEvent] = new int[3];
        eventRules[ISTThreadDeathEvent][EventRuleMaskIdx] = ISTThreadDeathEventMask;
        eventRules[ISTThreadDeathEvent][EventRuleCompareZoneOffsetIdx] = THREAD_STARTDEATH_threadIdOffset;
        eventRules[ISTThreadDeathEvent][EventRuleCompareZoneSizeIdx] = MiscSizes.ThreadIDSize;

        // CLASS_PREPARE
        eventRules[ISTClassPrepareEvent] = new int[3];
        eventRules[ISTClassPrepareEvent][EventRuleMaskIdx] = ISTClassPrepareEventMask;
        // This compares bytes 5 to 8: the thread ID written after the kind byte and the 4-byte
        // request ID. Only CLASS_PREPARE events from the same thread are grouped.
        eventRules[ISTClassPrepareEvent][EventRuleCompareZoneOffsetIdx] = 5;
        eventRules[ISTClassPrepareEvent][EventRuleCompareZoneSizeIdx] = 4;

        // CLASS_UNLOAD
        eventRules[ISTClassUnloadEvent] = new int[3];
        eventRules[ISTClassUnloadEvent][EventRuleMaskIdx] = ISTClassUnloadEventMask;
        eventRules[ISTClassUnloadEvent][EventRuleCompareZoneOffsetIdx] = CLASS_UNLOAD_classSignatureOffset;
        eventRules[ISTClassUnloadEvent][EventRuleCompareZoneSizeIdx] = StringCompare;

        // FIELD_ACCESS
        eventRules[ISTFieldAccessEvent] = new int[3];
        eventRules[ISTFieldAccessEvent][EventRuleMaskIdx] = ISTFieldAccessEventMask;
        eventRules[ISTFieldAccessEvent][EventRuleCompareZoneOffsetIdx] = FIELD_ACCESSMODIF_identifierOffset;
        eventRules[ISTFieldAccessEvent][EventRuleCompareZoneSizeIdx] = FIELD_ACCESSMODIF_identifierSize;

        // FIELD_MODIFICATION
        eventRules[ISTFieldModificationEvent] = new int[3];
        eventRules[ISTFieldModificationEvent][EventRuleMaskIdx] = ISTFieldModificationEventMask;
        eventRules[ISTFieldModificationEvent][EventRuleCompareZoneOffsetIdx] = FIELD_ACCESSMODIF_identifierOffset;
        eventRules[ISTFieldModificationEvent][EventRuleCompareZoneSizeIdx] = FIELD_ACCESSMODIF_identifierSize;

        // EXCEPTION
        eventRules[ISTExceptionEvent] = new int[3];
        eventRules[ISTExceptionEvent][EventRuleMaskIdx] = ISTExceptionEventMask;
        eventRules[ISTExceptionEvent][EventRuleCompareZoneOffsetIdx] = EXCEPTION_identifierOffset;
        eventRules[ISTExceptionEvent][EventRuleCompareZoneSizeIdx] = EXCEPTION_identifierSize;

        // BREAKPOINT, SINGLE_STEP, METHOD_ENTRY and METHOD_EXIT share the same rules
        eventRules[ISTBreakpointEvent] = eventRules[ISTSingleStepEvent] = eventRules[ISTMethodEntryEvent]
              = eventRules[ISTMethodExitEvent] = new int[3];
        // The four kinds share one array object, so changing an entry for one changes it for all.
        // Any of them may follow any other.
        eventRules[ISTBreakpointEvent][EventRuleMaskIdx] = ISTBreakpointEventMask | ISTStepEventMask | ISTMethodEntryEventMask | ISTMethodExitEventMask;
        eventRules[ISTBreakpointEvent][EventRuleCompareZoneOffsetIdx] = BREAKPOINT_GROUP_identifierOffset;
        eventRules[ISTBreakpointEvent][EventRuleCompareZoneSizeIdx] = 25;

    }

    /**
    * bufferize the specified event in the event bufferization buffers,
    * and send them to the debugging station if it is necessary
    */
    private void eventProduced(int eventID, byte[] eventData, int dataSize, int suspendPolicy) {
        // This appends one event to the composite buffer. It flushes first when the event may not
        // join: a singleton kind, a kind not allowed after the last one, a differing compare zone,
        // or no room left. eventData is copied, so the caller may reuse it once this returns. The
        // packet's suspend policy is the largest of its events'.
        byte[] buf = eventCommandBuffers[1];

        int allowedNeighbours = eventRules[eventID][EventRuleMaskIdx];

        // Pending events are flushed, then this event goes out alone in its own packet.
        if (allowedNeighbours == SingletonEvent) { // if it must be emitted separately
            // send the already bufferized data
            sendEvents();

            DebugThread.debug("singleton event");

            // and sends it separately
            System.arraycopy(eventData, 0, buf, eventDataCurrentLength, dataSize);

            eventDataLastEventOffset = eventDataCurrentLength;
            eventDataCurrentLength += dataSize;
            nbEvents++;

            // update the command set
            compositeEventSuspendPolicy |= suspendPolicy;

            // send events
            sendEvents();
        }
        else {
            // The allowed neighbours are tested bitwise against the previous event's bit. The -1
            // left by a send makes the first event always pass.
            if ((allowedNeighbours & lastEventMask) != 0)
            {
                // we can put one more event
                // do we need to check if data matches or not ?

                int offset = eventRules[eventID][EventRuleCompareZoneOffsetIdx];
                int size = eventRules[eventID][EventRuleCompareZoneSizeIdx];

                // With no buffered event there is nothing to compare against, so the first event
                // of a packet is always accepted.
                if ((nbEvents != 0)
                    && (!Tools.arrayCompare(eventData, offset,
                                            buf, eventDataLastEventOffset + offset,
                                            size))) {
                    DebugThread.debug("unable to bufferize event: invalid neighbour's data" + " from " + offset + " to " + (offset+size));

                    // send the already bufferized data
                    sendEvents();
                }
                else {
                    DebugThread.debug("composite event bufferization");
                }
            }
            else {
                DebugThread.debug("unable to bufferize event: invalid neighbour's eventKind");

                // send the already bufferized data
                sendEvents();
            }

            // This check runs after the other flushes, so it sees the buffer as it will be. For
            // example, with 230 bytes buffered a 30-byte event gives 260 > 250 and forces a send
            // first.
            if (eventDataCurrentLength + dataSize > EventDataSize) {
                // no room left: send the already bufferized data
                sendEvents();
            }

            // There is one bit per event ID, so IDs must stay below 32 to get distinct bits.
            lastEventMask = (1 << eventID);

            // update the command set: the strongest suspend policy
            if (suspendPolicy > compositeEventSuspendPolicy)
                compositeEventSuspendPolicy = (byte) suspendPolicy;

            // bufferize the event
            System.arraycopy(eventData, 0, buf, eventDataCurrentLength, dataSize);
            // The start offset is taken before the length grows, so the next event's compare zone
            // is read from the start of this one.
            eventDataLastEventOffset = eventDataCurrentLength;
            eventDataCurrentLength += dataSize;
            nbEvents++;
        }
    }

    /**
     * build a VM_START event
     */
    public void produceVMStartEvent(int reqID, int thrID, int suspendPolicy) {
        DebugThread.debug("let's produce a VM_START event");
        
        // The size is 1 kind byte + 4-byte request ID + 4-byte thread ID.
        int VMStartEventSize =  9;

        int VMStartReqIDOffset = 1;
        int VMStartThreadIDOffset = 5;

        // This is a shared scratch buffer that every producer overwrites. That works because
        // eventProduced copies it before returning.
        byte[] data = this.data;

        data[0] = jdwp.EventKind.VM_START;
        BitManipulation.putInt(data, VMStartReqIDOffset, true, reqID);
        BitManipulation.putInt(data, VMStartThreadIDOffset, true, thrID);

        eventProduced(ISTVMStartEvent,
                      data, VMStartEventSize,
                      suspendPolicy);
    }

    /**
     * build a VM_DEATH event
     */
    public void produceVMDeathEvent(int reqID, int suspendPolicy) {
        DebugThread.debug("let's produce a VM_DEATH event");

        // The event is the kind byte plus the request ID only: 1 + 4 = 5.
        int VMDeathEventSize = 5;

        byte[] data = this.data;

        data[0] = jdwp.EventKind.VM_DEATH;
        BitManipulation.putInt(data, 1, true, reqID);

        eventProduced(ISTVMDeathEvent,
                      data, VMDeathEventSize,
                      suspendPolicy);
    }

    /**
     * build a THREAD_START event
     */
    public void produceThreadStartEvent(int reqID, int thrID, int suspendPolicy) {
        DebugThread.debug("VM wants to produce a THREAD_START event");

        // This uses the same 9-byte layout as VM_START.
        int ThreadStartEventSize = 9;

        int ThreadStartReqIDOffset = 1;
        int ThreadStartThreadIDOffset = 5;

        byte[] data = this.data;

        data[0] = jdwp.EventKind.THREAD_START;
        BitManipulation.putInt(data, ThreadStartReqIDOffset, true, reqID);
        BitManipulation.putInt(data, ThreadStartThreadIDOffset, true, thrID);

        eventProduced(ISTThreadStartEvent,
                      data, ThreadStartEventSize,
                      suspendPolicy);
    }

    /**
     * build a SINGLE_STEP event
     */
    public void produceSingleStepEvent(int reqID, int threadID, byte typeTag, int classID,
                                final int realMethodClassID,
                                int methodID, long index, int suspendPolicy) {
        DebugThread.debug("VM wants to produce a SINGLE_STEP event");

        // 30 = 9 bytes of kind, request ID and thread ID, plus 21 bytes starting at offset 9,
        // where the location is written.
        int SingleStepEventSize = 30;

        byte[] data = this.data;

        data[0] = jdwp.EventKind.SINGLE_STEP; // singleStep event kind

        int off = 1;
        BitManipulation.putInt(data, off, true, reqID); off += 4;

        BitManipulation.putInt(data, off, true, threadID); off += 4;

        // The offset returned by put is ignored because the event size is fixed.
        location.init(typeTag, classID, realMethodClassID, methodID, index).put(data, off);

        eventProduced(ISTSingleStepEvent,
                      data, SingleStepEventSize,
                      suspendPolicy);
    }

    /**
     * build a BREAKPOINT event
     */
    public void produceBreakpointEvent(int reqID, int threadID, byte typeTag, int classID,
                                       final int realMethodClassID,
                                       int methodID, long index, int suspendPolicy) {
        DebugThread.debug("VM wants to produce a BREAKPOINT event");

        int BreakpointEventSize = 30;

        byte[] data = this.data;

        data[0] = jdwp.EventKind.BREAKPOINT;

        int off = 1;
        BitManipulation.putInt(data, off, true, reqID); off += 4;

        BitManipulation.putInt(data, off, true, threadID); off += 4;

        location.init(typeTag, classID, realMethodClassID, methodID, index).put(data, off);

        eventProduced(ISTBreakpointEvent,
                      data, BreakpointEventSize,
                      suspendPolicy);
    }

    /**
     * build a METHOD_ENTRY event
     */
    public void produceMethodEntryEvent(int reqID, int threadID, byte typeTag, int classID,
                                        final int realMethodClassID,
                                        int methodID, long index, int suspendPolicy) {
        DebugThread.debug("VM wants to produce a METHOD_ENTRY event");

        int MethodEntryEventSize = 30;

        byte[] data = this.data;

        data[0] = jdwp.EventKind.METHOD_ENTRY;

        int off = 1;
        BitManipulation.putInt(data, off, true, reqID); off += 4;

        BitManipulation.putInt(data, off, true, threadID); off += 4;

        location.init(typeTag, classID, realMethodClassID, methodID, index).put(data, off);

        eventProduced(ISTMethodEntryEvent,
                      data, MethodEntryEventSize,
                      suspendPolicy);
    }


    /**
     * build a METHOD_EXIT event
     */
    public void produceMethodExitEvent(int reqID, int threadID, byte typeTag, int classID,
                                       final int realMethodClassID,
                                       int methodID, long index, int suspendPolicy) {
        DebugThread.debug("VM wants to produce a METHOD_EXIT event");

        int MethodExitEventSize = 30;

        byte[] data = this.data;

        data[0] = jdwp.EventKind.METHOD_EXIT;

        int off = 1;
        BitManipulation.putInt(data, off, true, reqID); off += 4;

        BitManipulation.putInt(data, off, true, threadID); off += 4;

        location.init(typeTag, classID, realMethodClassID, methodID, index).put(data, off);

        eventProduced(ISTMethodExitEvent,
                      data, MethodExitEventSize,
                      suspendPolicy);
    }

    /**
     * build a EXCEPTION event
     */
    public void produceExceptionEvent(int reqID, int threadID, byte typeTag, int classID,
                                      final int realMethodClassID,
                                      int methodID, long index, byte tag, int objectID,
                                      byte typeTagC, int classIDC,
                                      final int realMethodClassIDC,
                                      int methodIDC, long indexC,
                                      int suspendPolicy) {
        DebugThread.debug("VM wants to produce a EXCEPTION event");

        // 56 = 9 + 21 (location) + 1 (tag) + 4 (object ID) + 21 (catch location), the same 21
        // bytes per location as the 30-byte events.
        int ExceptionEventSize = 56;

        byte[] data = this.data;

        data[0] = jdwp.EventKind.EXCEPTION;

        int off = 1;
        BitManipulation.putInt(data, off, true, reqID); off += 4;

        BitManipulation.putInt(data, off, true, threadID); off += 4;

        // Here the offset returned by put is kept, because the tag and object ID follow the
        // location.
        off = location.init(typeTag, classID, realMethodClassID, methodID, index).put(data, off);

        data[off] = tag; off++;

        BitManipulation.putInt(data, off, true, objectID); off += 4;

        location.init(typeTagC, classIDC, realMethodClassIDC, methodIDC, indexC).put(data, off);

        eventProduced(ISTExceptionEvent,
                      data, ExceptionEventSize,
                      suspendPolicy);
    }

    /**
     * build a THREAD_DEATH event
     */
    public void produceThreadDeathEvent(int reqID, int threadID, int suspendPolicy) {
        DebugThread.debug("VM wants to produce a THREAD_DEATH event");

        int ThreadDeathEventSize = 9;

        byte[] data = this.data;

        data[0] = jdwp.EventKind.THREAD_DEATH;

        int off = 1;

        BitManipulation.putInt(data, off, true, reqID); off += 4;

        BitManipulation.putInt(data, off, true, threadID);

        eventProduced(ISTThreadDeathEvent,
                      data, ThreadDeathEventSize,
                      suspendPolicy);
    }

    /**
     * build a CLASS_PREPARE event
     */
    public void produceClassPrepareEvent(int reqID, int threadID, byte refTypeTag,
                                         int refTypeID, int signatureSize,
                                         int status, int suspendPolicy) {
        // The signature is the first signatureSize chars of charBuffer. A size below 0 or above
        // 200 makes the String constructor throw.
        String signature = new String(charBuffer, 0, signatureSize);

        DebugThread.debug("VM wants to produce a CLASS_PREPARE event for class " + signature);

        byte[] data = this.data;

        data[0] = jdwp.EventKind.CLASS_PREPARE;

        int off = 1;

        BitManipulation.putInt(data, off, true, reqID); off += 4;

        BitManipulation.putInt(data, off, true, threadID); off += 4;

        data[off] = refTypeTag; off++;

        BitManipulation.putInt(data, off, true, refTypeID + 1); off += 4; // class IDs are sent shifted by one

        // The event has variable length: off after the status field is the size passed on.
        off = EventAndRequestProductionTools.writeString(data, off, signature);

        BitManipulation.putInt(data, off, true, status); off += 4;

        eventProduced(ISTClassPrepareEvent,
                      data, off,
                      suspendPolicy);
    }

    /**
     * build a CLASS_UNLOAD event
     */
    public void produceClassUnloadEvent(int reqID, int signatureSize, int suspendPolicy) {
        String signature = new String(charBuffer, 0, signatureSize);

        DebugThread.debug("VM wants to produce a CLASS_UNLOAD event for class " + signature);

        byte[] data = this.data;

        data[0] = jdwp.EventKind.CLASS_UNLOAD;

        int off = 1;

        BitManipulation.putInt(data, off, true, reqID); off += 4;

        off = EventAndRequestProductionTools.writeString(data, off, signature);

        eventProduced(ISTClassUnloadEvent,
                      data, off,
                      suspendPolicy);
    }

    /**
     * build a FIELD_ACCESS event
     */
    public void produceFieldAccessEvent(int reqID, int threadID, byte typeTag, int classID,
                                        final int realMethodClassID,
                                        int methodID, long index, byte refTypeTag,
                                        int refTypeID, int fieldID,
                                        byte tag, int objectID, int suspendPolicy) {
        DebugThread.debug("VM wants to produce a FIELD_ACCESS event");

        byte[] data = this.data;

        data[0] = jdwp.EventKind.FIELD_ACCESS;

        int off = 1;

        BitManipulation.putInt(data, off, true, reqID); off += 4;

        BitManipulation.putInt(data, off, true, threadID); off += 4;

        off = location.init(typeTag, classID, realMethodClassID, methodID, index).put(data, off);

        data[off] = refTypeTag; off++;

        // The reference type ID is written twice: once as the object's type, and again as the
        // first half of the 8-byte field ID.
        BitManipulation.putInt(data, off, true, refTypeID + 1); off += 4;

        // field ID: declaring type ID followed by the field index
        BitManipulation.putInt(data, off, true, refTypeID + 1);
        // The field index fills the second 4 bytes; FieldOnlyEventModifier reads the same layout
        // back.
        BitManipulation.putInt(data, off + 4, true, fieldID); off += 8;

        data[off] = tag; off++;

        BitManipulation.putInt(data, off, true, objectID); off += 4;

        eventProduced(ISTFieldAccessEvent,
                      data, off,
                      suspendPolicy);
    }

    /**
     * build a FIELD_MODIFICATION event
     */
    public void produceFieldModificationEvent(int reqID, int threadID, byte typeTag, int classID,
                                       final int realMethodClassID,
                                       int methodID, long index, byte refTypeTag,
                                       int refTypeID, int fieldID,
                                       byte tag, int objectID,
                                       byte valTag, long val, int suspendPolicy) {
        DebugThread.debug("VM wants to produce a FIELD_MODIFICATION event");

        byte[] data = this.data;

        data[0] = jdwp.EventKind.FIELD_MODIFICATION;

        int off = 1;

        BitManipulation.putInt(data, off, true, reqID); off += 4;

        BitManipulation.putInt(data, off, true, threadID); off += 4;

        off = location.init(typeTag, classID, realMethodClassID, methodID, index).put(data, off);

        data[off] = refTypeTag; off++;

        BitManipulation.putInt(data, off, true, refTypeID + 1); off += 4;

        // field ID: declaring type ID followed by the field index
        BitManipulation.putInt(data, off, true, refTypeID + 1);
        BitManipulation.putInt(data, off + 4, true, fieldID); off += 8;

        data[off] = tag; off++;

        BitManipulation.putInt(data, off, true, objectID); off += 4;

        // The event length follows from the offset returned after the value, so it depends on
        // valTag.
        off = value.init(valTag, val).put(data, off, true);

        eventProduced(ISTFieldModificationEvent,
                      data, off,
                      suspendPolicy);
    }
}
