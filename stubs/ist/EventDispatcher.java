/*
 * Part of the stand-in for the IST VM: the event natives of the debug interface
 * (com.privevel.debug.reqMgr.event.EventDispatcher, and the event state behind
 * EventAndRequestState.holdEvents and urgentEvent), answered through JDI from the
 * program that the start launched.
 */
package ist;

import com.privevel.debug.NormalTerminationException;
import com.sun.jdi.Location;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.VMDisconnectedException;
import com.sun.jdi.Value;
import com.sun.jdi.event.AccessWatchpointEvent;
import com.sun.jdi.event.BreakpointEvent;
import com.sun.jdi.event.ClassPrepareEvent;
import com.sun.jdi.event.ClassUnloadEvent;
import com.sun.jdi.event.Event;
import com.sun.jdi.event.EventIterator;
import com.sun.jdi.event.EventSet;
import com.sun.jdi.event.ExceptionEvent;
import com.sun.jdi.event.LocatableEvent;
import com.sun.jdi.event.MethodEntryEvent;
import com.sun.jdi.event.MethodExitEvent;
import com.sun.jdi.event.ModificationWatchpointEvent;
import com.sun.jdi.event.StepEvent;
import com.sun.jdi.event.ThreadDeathEvent;
import com.sun.jdi.event.ThreadStartEvent;
import com.sun.jdi.event.VMDeathEvent;
import com.sun.jdi.event.VMDisconnectEvent;
import com.sun.jdi.event.VMStartEvent;
import com.sun.jdi.event.WatchpointEvent;
import com.sun.jdi.request.DuplicateRequestException;
import com.sun.jdi.request.EventRequest;
import com.sun.jdi.request.EventRequestManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import jdwp.Error;
import jdwp.ISTEvents;

public class EventDispatcher implements ISTEvents {

    /**
     * An event request: what eventRequest and the add...Modifier natives gathered,
     * then the JDI request that finalizeEventRequest made of it.
     */
    static class Request {
        int kind;
        byte suspendPolicy;
        Location location;
        com.sun.jdi.Field field;
        ReferenceType exception;
        boolean caught = true, uncaught = true;
        ThreadReference stepThread;
        int stepSize, stepDepth;
        /** the other modifiers, as JDI filters: {method name, parameter type, argument} */
        ArrayList filters = new ArrayList();
        EventRequest jdi;
    }

    /** JDI request property holding the request ID */
    static final String ID = "ist.id";

    /** Event requests by ID */
    static HashMap requests = new HashMap();
    static int lastID;

    /** Event sets read from JDI's queue, waiting for produceEvents */
    static LinkedList pending = new LinkedList();
    static boolean held;
    /** VM_DEATH has been handed on: the next cycle ends the agent */
    static boolean vmDead;

    /** Location of the last event, as the produce methods take it */
    static byte locTag;
    static int locType, locMethod;
    static long locIndex;

    // JDI's queue is read by a thread of its own, so that the agent's loop never waits for it
    static {
        Thread reader = new Thread("JDI events") {
            public void run() {
                try {
                    for (;;) {
                        EventSet set = DebugThread.vm.eventQueue().remove();
                        synchronized (pending) {
                            pending.addLast(set);
                        }
                    }
                }
                catch (InterruptedException e) {
                }
                catch (VMDisconnectedException e) {
                    // the program has ended while no debugger is attached: so does the VM
                    if (!(com.privevel.debug.DebugThread.debugThread.state instanceof com.privevel.debug.EventAndRequestState)) {
                        System.exit(0);
                    }
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    static Request request(int evReqID) {
        return (Request) requests.get(new Integer(evReqID));
    }

    public static int eventRequest(int eventKind, byte suspendPolicy, byte modifierCount) {
        if (eventKind <= ISTVMStartEvent || eventKind > ISTMethodExitEvent) {
            return -Error.INVALID_EVENT_TYPE;
        }
        Request r = new Request();
        r.kind = eventKind;
        r.suspendPolicy = suspendPolicy;
        requests.put(new Integer(++lastID), r);
        return lastID;
    }

    private static short filter(int evReqID, String method, Class type, Object arg) {
        request(evReqID).filters.add(new Object[] { method, type, arg });
        return Error.NONE;
    }

    public static short addCountModifier(int evReqID, int count) {
        if (count <= 0) {
            return Error.INVALID_COUNT;
        }
        return filter(evReqID, "addCountFilter", Integer.TYPE, new Integer(count));
    }

    public static short addThreadOnlyModifier(int evReqID, int threadID) {
        ThreadReference t = EventAndRequestState.thread(threadID);
        if (t == null) {
            return Error.INVALID_THREAD;
        }
        return filter(evReqID, "addThreadFilter", ThreadReference.class, t);
    }

    public static short addClassOnlyModifier(int evReqID, int classID) {
        ReferenceType t = EventAndRequestState.type(classID);
        if (t == null) {
            return Error.INVALID_CLASS;
        }
        return filter(evReqID, "addClassFilter", ReferenceType.class, t);
    }

    public static short addClassMatchModifier(int evReqID, String classPattern) {
        return filter(evReqID, "addClassFilter", String.class, classPattern);
    }

    public static short addClassExcludeModifier(int evReqID, String classPattern) {
        return filter(evReqID, "addClassExclusionFilter", String.class, classPattern);
    }

    public static short addLocationOnlyModifier(int evReqID, byte typeTag, int classID,
                                                int realMethodClassID, int methodID,
                                                long index) {
        com.sun.jdi.Method m = EventAndRequestState.method(realMethodClassID, methodID);
        if (m == null) {
            return Error.INVALID_METHOD_ID;
        }
        Location l = m.locationOfCodeIndex(index);
        if (l == null) {
            return Error.INVALID_LOCATION;
        }
        request(evReqID).location = l;
        return Error.NONE;
    }

    public static short addExceptionOnlyModifier(int evReqID, int exceptionTypeID,
                                                 boolean caught, boolean uncaught) {
        Request r = request(evReqID);
        // -1: any exception
        if (exceptionTypeID != -1 && (r.exception = EventAndRequestState.type(exceptionTypeID)) == null) {
            return Error.INVALID_CLASS;
        }
        r.caught = caught;
        r.uncaught = uncaught;
        return Error.NONE;
    }

    public static short addFieldOnlyModifier(int evReqID, int declaring, int fieldID) {
        if ((request(evReqID).field = EventAndRequestState.field(declaring, fieldID)) == null) {
            return Error.INVALID_FIELDID;
        }
        return Error.NONE;
    }

    public static short addStepModifier(int evReqID, int threadID, int stepSize, int stepDepth) {
        Request r = request(evReqID);
        if ((r.stepThread = EventAndRequestState.thread(threadID)) == null) {
            return Error.INVALID_THREAD;
        }
        // JDWP: size MIN 0, LINE 1 and depth INTO 0, OVER 1, OUT 2; JDI: STEP_MIN -1, STEP_LINE -2
        // and STEP_INTO 1, STEP_OVER 2, STEP_OUT 3
        r.stepSize = -1 - stepSize;
        r.stepDepth = stepDepth + 1;
        return Error.NONE;
    }

    public static short addInstanceOnlyModifier(int evReqID, int objectID) {
        ObjectReference o = EventAndRequestState.object(objectID);
        if (o == null) {
            return Error.INVALID_OBJECT;
        }
        return filter(evReqID, "addInstanceFilter", ObjectReference.class, o);
    }

    /**
     * Makes the JDI request, its filters and suspend policy, and enables it.
     */
    public static short finalizeEventRequest(int evReqID) {
        Request r = request(evReqID);
        EventRequestManager m = DebugThread.vm.eventRequestManager();
        EventRequest e = null;
        try {
            switch (r.kind) {
                case ISTVMDeathEvent: e = m.createVMDeathRequest(); break;
                case ISTThreadStartEvent: e = m.createThreadStartRequest(); break;
                case ISTThreadDeathEvent: e = m.createThreadDeathRequest(); break;
                case ISTClassPrepareEvent: e = m.createClassPrepareRequest(); break;
                case ISTClassUnloadEvent: e = m.createClassUnloadRequest(); break;
                case ISTFieldAccessEvent: e = m.createAccessWatchpointRequest(r.field); break;
                case ISTFieldModificationEvent: e = m.createModificationWatchpointRequest(r.field); break;
                case ISTExceptionEvent: e = m.createExceptionRequest(r.exception, r.caught, r.uncaught); break;
                case ISTBreakpointEvent: e = m.createBreakpointRequest(r.location); break;
                case ISTSingleStepEvent: e = m.createStepRequest(r.stepThread, r.stepSize, r.stepDepth); break;
                case ISTMethodEntryEvent: e = m.createMethodEntryRequest(); break;
                case ISTMethodExitEvent: e = m.createMethodExitRequest(); break;
            }
            for (Iterator i = r.filters.iterator(); i.hasNext(); ) {
                Object[] f = (Object[]) i.next();
                addFilter(e, (String) f[0], (Class) f[1], f[2]);
            }
            e.setSuspendPolicy(r.suspendPolicy);
            e.putProperty(ID, new Integer(evReqID));
            e.enable();
        }
        catch (RuntimeException x) {
            if (e != null) {
                m.deleteEventRequest(e);
            }
            requests.remove(new Integer(evReqID));
            return (x instanceof DuplicateRequestException) ? Error.DUPLICATE : Error.ILLEGAL_ARGUMENT;
        }
        r.jdi = e;
        return Error.NONE;
    }

    /**
     * Calls a filter method of the JDI request through its own interface;
     * IllegalArgumentException if the request has no such filter.
     */
    private static void addFilter(EventRequest e, String method, Class type, Object arg) {
        Class[] interfaces = e.getClass().getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            try {
                interfaces[i].getMethod(method, new Class[] { type }).invoke(e, new Object[] { arg });
                return;
            }
            catch (NoSuchMethodException x) {
            }
            catch (IllegalAccessException x) {
            }
            catch (InvocationTargetException x) {
                throw (RuntimeException) x.getCause();
            }
        }
        throw new IllegalArgumentException(method);
    }

    public static void clearRequest(int eventKind, int requestID) {
        Request r = request(requestID);
        if (r != null && r.kind == eventKind) {
            requests.remove(new Integer(requestID));
            delete(r);
        }
    }

    public static void clearAllRequests(int eventKind) {
        for (Iterator i = requests.values().iterator(); i.hasNext(); ) {
            Request r = (Request) i.next();
            if (r.kind == eventKind) {
                i.remove();
                delete(r);
            }
        }
    }

    /** Deletes the JDI request, if the request got one */
    private static void delete(Request r) {
        if (r.jdi != null) {
            DebugThread.vm.eventRequestManager().deleteEventRequest(r.jdi);
        }
    }

    /** Stand-in of EventAndRequestState.holdEvents */
    public static void holdEvents(boolean holds) {
        held = holds;
    }

    /** Stand-in of EventAndRequestState.urgentEvent: whether events wait to be produced */
    public static boolean urgentEvent() {
        synchronized (pending) {
            return !held && !pending.isEmpty();
        }
    }

    /**
     * Hands the waiting JDI event sets to the dispatcher, each as one composite event.
     * The cycle after VM_DEATH ends the agent.
     */
    public static void produceEvents(com.privevel.debug.reqMgr.event.EventDispatcher d) {
        if (vmDead) {
            throw new NormalTerminationException();
        }
        while (!held) {
            EventSet set;
            synchronized (pending) {
                if (pending.isEmpty()) {
                    return;
                }
                set = (EventSet) pending.removeFirst();
            }
            if (!produce(d, set) && set.suspendPolicy() != EventRequest.SUSPEND_NONE) {
                // only events of cleared requests: nobody will resume them
                set.resume();
            }
            d.sendEvents();
        }
    }

    /**
     * @return whether an event of the set was handed on
     */
    private static boolean produce(com.privevel.debug.reqMgr.event.EventDispatcher d, EventSet set) {
        int policy = set.suspendPolicy();
        boolean produced = false;
        for (EventIterator i = set.eventIterator(); i.hasNext(); ) {
            Event e = i.nextEvent();
            int id = 0;
            if (e.request() != null) {
                Integer n = (Integer) e.request().getProperty(ID);
                if (n == null || request(n.intValue()) == null) {
                    continue; // cleared since
                }
                id = n.intValue();
            }
            if (e instanceof VMDisconnectEvent) {
                vmDead = true;
                continue;
            }
            produced = true;
            int thread = (e instanceof LocatableEvent) ? EventAndRequestState.objectID(((LocatableEvent) e).thread()) : 0;
            if (e instanceof LocatableEvent) {
                location(((LocatableEvent) e).location());
            }
            if (e instanceof VMStartEvent) {
                d.produceVMStartEvent(id, EventAndRequestState.objectID(((VMStartEvent) e).thread()), policy);
            }
            else if (e instanceof VMDeathEvent) {
                d.produceVMDeathEvent(id, policy);
                vmDead = true;
            }
            else if (e instanceof ThreadStartEvent) {
                d.produceThreadStartEvent(id, EventAndRequestState.objectID(((ThreadStartEvent) e).thread()), policy);
            }
            else if (e instanceof ThreadDeathEvent) {
                d.produceThreadDeathEvent(id, EventAndRequestState.objectID(((ThreadDeathEvent) e).thread()), policy);
            }
            else if (e instanceof ClassPrepareEvent) {
                ReferenceType t = ((ClassPrepareEvent) e).referenceType();
                int type = EventAndRequestState.typeID(t);
                d.produceClassPrepareEvent(id, EventAndRequestState.objectID(((ClassPrepareEvent) e).thread()),
                                           (byte) EventAndRequestState.typeTag(t), type, signature(d, t.signature()),
                                           EventAndRequestState.getInitializationStatus(type), policy);
            }
            else if (e instanceof ClassUnloadEvent) {
                d.produceClassUnloadEvent(id, signature(d, ((ClassUnloadEvent) e).classSignature()), policy);
            }
            else if (e instanceof BreakpointEvent) {
                d.produceBreakpointEvent(id, thread, locTag, locType, locType, locMethod, locIndex, policy);
            }
            else if (e instanceof StepEvent) {
                d.produceSingleStepEvent(id, thread, locTag, locType, locType, locMethod, locIndex, policy);
            }
            else if (e instanceof MethodEntryEvent) {
                d.produceMethodEntryEvent(id, thread, locTag, locType, locType, locMethod, locIndex, policy);
            }
            else if (e instanceof MethodExitEvent) {
                d.produceMethodExitEvent(id, thread, locTag, locType, locType, locMethod, locIndex, policy);
            }
            else if (e instanceof ExceptionEvent) {
                ExceptionEvent x = (ExceptionEvent) e;
                byte tag = locTag;
                int type = locType, method = locMethod;
                long index = locIndex;
                // no catch location: an all zero location (class IDs are written shifted by one)
                locTag = 0; locType = -1; locMethod = 0; locIndex = 0;
                if (x.catchLocation() != null) {
                    location(x.catchLocation());
                }
                d.produceExceptionEvent(id, thread, tag, type, type, method, index,
                                        EventAndRequestState.tag(x.exception()), EventAndRequestState.objectID(x.exception()),
                                        locTag, locType, locType, locMethod, locIndex, policy);
            }
            else if (e instanceof WatchpointEvent) {
                WatchpointEvent w = (WatchpointEvent) e;
                ReferenceType t = w.field().declaringType();
                int type = EventAndRequestState.typeID(t);
                int field = t.fields().indexOf(w.field());
                if (e instanceof AccessWatchpointEvent) {
                    d.produceFieldAccessEvent(id, thread, locTag, locType, locType, locMethod, locIndex,
                                              (byte) EventAndRequestState.typeTag(t), type, field,
                                              EventAndRequestState.tag(w.object()), EventAndRequestState.objectID(w.object()), policy);
                }
                else {
                    Value v = ((ModificationWatchpointEvent) e).valueToBe();
                    d.produceFieldModificationEvent(id, thread, locTag, locType, locType, locMethod, locIndex,
                                                    (byte) EventAndRequestState.typeTag(t), type, field,
                                                    EventAndRequestState.tag(w.object()), EventAndRequestState.objectID(w.object()),
                                                    EventAndRequestState.tag(v), EventAndRequestState.value(v), policy);
                }
            }
        }
        return produced;
    }

    /** Sets the loc... fields to a JDI location, with the agent's IDs */
    private static void location(Location l) {
        ReferenceType t = l.method().declaringType();
        locTag = (byte) EventAndRequestState.typeTag(t);
        locType = EventAndRequestState.typeID(t);
        locMethod = EventAndRequestState.methodID(l.method());
        // a native method: index 0, not JDI's -1
        locIndex = l.method().isNative() ? 0 : l.codeIndex();
    }

    /** Puts a signature in the dispatcher's char buffer, where the produce methods read it */
    private static int signature(com.privevel.debug.reqMgr.event.EventDispatcher d, String s) {
        int size = Math.min(s.length(), d.charBuffer.length);
        s.getChars(0, size, d.charBuffer, 0);
        return size;
    }
}
