/*
 * Integration tests that start the debuggee, attach through JDI, and check the events that event
 * requests and their modifiers bring. start and startAndPrepare leave the VM stopped at an event.
 * next resumes the current event set before waiting for another, so each test moves the program
 * forward one event set at a time, and set always holds the set of the last returned event. step
 * wraps a single line step and deletes its request afterwards. The method names and line numbers
 * asserted are places in debuggee.Debuggee.
 */
package com.privevel.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.jdi.ClassType;
import com.sun.jdi.Field;
import com.sun.jdi.IntegerValue;
import com.sun.jdi.Method;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.event.AccessWatchpointEvent;
import com.sun.jdi.event.BreakpointEvent;
import com.sun.jdi.event.ClassPrepareEvent;
import com.sun.jdi.event.Event;
import com.sun.jdi.event.EventSet;
import com.sun.jdi.event.ExceptionEvent;
import com.sun.jdi.event.LocatableEvent;
import com.sun.jdi.event.MethodEntryEvent;
import com.sun.jdi.event.MethodExitEvent;
import com.sun.jdi.event.ModificationWatchpointEvent;
import com.sun.jdi.event.StepEvent;
import com.sun.jdi.event.ThreadDeathEvent;
import com.sun.jdi.event.ThreadStartEvent;
import com.sun.jdi.event.VMStartEvent;
import com.sun.jdi.request.BreakpointRequest;
import com.sun.jdi.request.ClassPrepareRequest;
import com.sun.jdi.request.EventRequest;
import com.sun.jdi.request.EventRequestManager;
import com.sun.jdi.request.ExceptionRequest;
import com.sun.jdi.request.MethodEntryRequest;
import com.sun.jdi.request.MethodExitRequest;
import com.sun.jdi.request.StepRequest;
import com.sun.jdi.request.ThreadDeathRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Job 11: event requests with their modifiers, the events they bring, Clear and ClearAllBreakpoints, composite events.
 */
class EventsIT {

    Process process;
    VirtualMachine vm;
    EventRequestManager erm;
    /**
     * The set of the event last returned by next; the following call to next resumes it.
     */
    EventSet set;

    /** Starts the program and attaches; the VM start event comes first. */
    void start() throws Exception {
        int port = Program.freePort();
        process = Program.start("debuggee.Debuggee", "debug.port=" + port);
        vm = Program.attach(port);
        erm = vm.eventRequestManager();
        assertTrue(next() instanceof VMStartEvent);
    }

    /** Starts the program, then waits until debuggee.Debuggee is prepared. */
    ReferenceType startAndPrepare() throws Exception {
        start();
        ClassPrepareRequest prepare = erm.createClassPrepareRequest();
        // The filters keep classes matching debuggee.Deb* but not those ending in Other, so the
        // first prepare event must be debuggee.Debuggee itself.
        prepare.addClassFilter("debuggee.Deb*");
        prepare.addClassExclusionFilter("*Other");
        prepare.enable();
        ClassPrepareEvent prepared = (ClassPrepareEvent) next();
        assertEquals("debuggee.Debuggee", prepared.referenceType().name());
        // Deleting the request means no later call to next meets another prepare event of it.
        erm.deleteEventRequest(prepare);
        return prepared.referenceType();
    }

    @AfterEach
    void end() {
        if (process != null) {
            process.destroy();
        }
    }

    /** Resumes the last event set, then waits for the next and returns its first event. */
    Event next() throws InterruptedException {
        // The first call has no set to resume yet.
        if (set != null) {
            set.resume();
        }
        // Waits up to 20 seconds; a null set means no event came in that time.
        set = vm.eventQueue().remove(20000);
        assertNotNull(set, "no event came");
        // Only the first event of the set is returned; tests that expect a composite check
        // set.size().
        return set.iterator().next();
    }

    LocatableEvent step(ThreadReference thread, int depth) throws InterruptedException {
        StepRequest step = erm.createStepRequest(thread, StepRequest.STEP_LINE, depth);
        // Library classes are excluded so the step stops in debuggee code, and the count filter of
        // 1 makes the request fire once before it is deleted.
        step.addClassExclusionFilter("java.*");
        step.addCountFilter(1);
        step.enable();
        StepEvent event = (StepEvent) next();
        erm.deleteEventRequest(step);
        return event;
    }

    /**
     * Formats a located event as method name, colon, line number, such as add:47.
     */
    static String at(Event event) {
        LocatableEvent e = (LocatableEvent) event;
        return e.location().method().name() + ":" + e.location().lineNumber();
    }

    @Test
    void breakpointsStepsAndClears() throws Exception {
        ReferenceType type = startAndPrepare();
        // The set still holds the prepare event from startAndPrepare, and its thread is taken as
        // the main thread.
        ThreadReference main = ((ClassPrepareEvent) set.iterator().next()).thread();
        Method add = type.methodsByName("add").get(0);
        // Both breakpoints sit at the entry of add. One is limited to main and the other fires
        // only on its first hit, so both apply to the first stop.
        BreakpointRequest inMain = erm.createBreakpointRequest(add.location());
        inMain.addThreadFilter(main);
        inMain.enable();
        BreakpointRequest once = erm.createBreakpointRequest(add.location());
        once.addCountFilter(1);
        once.enable();

        // both breakpoints hit at one place: one composite event
        Event hit = next();
        // Two requests matching the same place make one composite set of two events.
        assertEquals(2, set.size());
        assertEquals("add:47", at(hit));
        assertEquals(main, ((BreakpointEvent) hit).thread());

        assertEquals("add:48", at(step(main, StepRequest.STEP_OVER)));
        assertEquals("main:69", at(step(main, StepRequest.STEP_OUT)));
        assertEquals("main:71", at(step(main, StepRequest.STEP_INTO)));
        assertEquals("check:54", at(step(main, StepRequest.STEP_INTO)));

        // Clear: the next stop is at the end of check in round 1, not in add
        erm.deleteEventRequest(inMain);
        Method check = type.methodsByName("check").get(0);
        BreakpointRequest inCheck = erm.createBreakpointRequest(check.locationsOfLine(57).get(0));
        inCheck.enable();
        assertEquals("check:57", at(next()));
        // Only inCheck matches here, so the set holds a single event.
        assertEquals(1, set.size());

        // ClearAllBreakpoints: only the method exits of the class stop it, until check ends in round 3
        // (check throws in round 2: a method left by an exception reports no exit)
        erm.deleteAllBreakpoints();
        // The exits are limited to the debuggee class and the main thread, so exits of library
        // methods or of the worker do not stop the program.
        MethodExitRequest exits = erm.createMethodExitRequest();
        exits.addClassFilter(type);
        exits.addThreadFilter(main);
        exits.enable();
        // Each stop must be a method exit with the listed name, in this order; any other event
        // fails the instanceof check.
        for (String method : new String[] { "check", "add", "add", "check" }) {
            Event exit = next();
            assertTrue(exit instanceof MethodExitEvent, exit.toString());
            assertEquals(method, ((MethodExitEvent) exit).method().name());
        }
    }

    @Test
    void eventsThatFillACompositeComeInMore() throws Exception {
        start();
        // eight class prepare events of debuggee.Debuggee take more than the 250 bytes of a composite
        for (int i = 0; i < 8; i++) {
            ClassPrepareRequest prepare = erm.createClassPrepareRequest();
            prepare.addClassFilter("debuggee.Debuggee");
            prepare.enable();
        }
        // The first set holds only part of the eight events, and the rest come in the next set;
        // together they must make eight.
        next();
        int events = set.size();
        assertTrue(events < 8);
        next();
        assertEquals(8, events + set.size());
    }

    @Test
    void threadMethodExceptionAndFieldEvents() throws Exception {
        ReferenceType type = startAndPrepare();
        EventRequest starts = erm.createThreadStartRequest();
        // SUSPEND_NONE keeps thread starts from stopping the program while the test waits for the
        // breakpoint.
        starts.setSuspendPolicy(EventRequest.SUSPEND_NONE);
        starts.enable();
        // round 1, once the worker runs
        BreakpointRequest second = erm.createBreakpointRequest(type.methodsByName("add").get(0).location());
        // The count filter passes over the first entry into add and fires on the second.
        second.addCountFilter(2);
        second.enable();
        ThreadReference worker = null;
        Event event;
        // Every event before the breakpoint is cast as a thread start; the thread named worker is
        // kept for the death request at the end.
        while (!((event = next()) instanceof BreakpointEvent)) {
            if (((ThreadStartEvent) event).thread().name().equals("worker")) {
                worker = ((ThreadStartEvent) event).thread();
            }
        }
        assertNotNull(worker);
        erm.deleteEventRequest(starts);
        ThreadReference main = ((BreakpointEvent) event).thread();

        // Limited to main in the debuggee class, so the first exit after the breakpoint is the one
        // from add.
        MethodExitRequest exit = erm.createMethodExitRequest();
        exit.addClassFilter("debuggee.Debuggee");
        exit.addThreadFilter(main);
        exit.enable();
        assertEquals("add", ((MethodExitEvent) next()).method().name());
        erm.deleteEventRequest(exit);

        MethodEntryRequest entry = erm.createMethodEntryRequest();
        // Library packages are excluded so that the first entry seen in main is check.
        entry.addClassExclusionFilter("java.*");
        entry.addClassExclusionFilter("jdk.*");
        entry.addThreadFilter(main);
        entry.enable();
        assertEquals("check", ((MethodEntryEvent) next()).method().name());
        erm.deleteEventRequest(entry);

        ReferenceType illegalArgument = vm.classesByName("java.lang.IllegalArgumentException").get(0);
        // Caught IllegalArgumentException only, as the arguments are caught true and uncaught
        // false; the catch location is expected in main.
        ExceptionRequest caught = erm.createExceptionRequest(illegalArgument, true, false);
        caught.enable();
        ExceptionEvent thrown = (ExceptionEvent) next();
        assertEquals("check:55", at(thrown));
        assertEquals(illegalArgument, thrown.exception().referenceType());
        assertEquals("main", thrown.catchLocation().method().name());
        erm.deleteEventRequest(caught);

        Field counter = type.fieldByName("counter");
        // Both watchpoints are on counter. The read is reported before the write, and the write is
        // at add:48.
        erm.createAccessWatchpointRequest(counter).enable();
        erm.createModificationWatchpointRequest(counter).enable();
        AccessWatchpointEvent read = (AccessWatchpointEvent) next();
        assertEquals(counter, read.field());
        assertEquals(type, read.object().referenceType());
        ModificationWatchpointEvent written = (ModificationWatchpointEvent) next();
        assertEquals("add:48", at(written));
        assertEquals(18, ((IntegerValue) written.valueToBe()).value()); // round 3: 3 + 4 + 5 + (3 + 3)
        erm.deleteEventRequests(erm.accessWatchpointRequests());
        erm.deleteEventRequests(erm.modificationWatchpointRequests());

        // the worker ends with an uncaught exception once done is set
        erm.createExceptionRequest(null, false, true).enable();
        ThreadDeathRequest death = erm.createThreadDeathRequest();
        death.addThreadFilter(worker);
        // The death event does not suspend, which the final assertion checks through the suspend
        // policy of its set.
        death.setSuspendPolicy(EventRequest.SUSPEND_NONE);
        death.enable();
        ((ClassType) type).setValue(type.fieldByName("done"), vm.mirrorOf(true));
        ExceptionEvent uncaught = (ExceptionEvent) next();
        assertEquals(worker, uncaught.thread());
        assertEquals("run:43", at(uncaught));
        // A null catch location marks the exception as uncaught.
        assertNull(uncaught.catchLocation());
        ThreadDeathEvent ended = (ThreadDeathEvent) next();
        assertEquals(worker, ended.thread());
        assertEquals(EventRequest.SUSPEND_NONE, set.suspendPolicy());
    }
}
