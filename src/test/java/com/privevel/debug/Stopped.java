/*
 * Brings the debuggee to a breakpoint. It starts the program with a free port plus any extra
 * settings, attaches JDI, waits for the VM start and requests the prepare of debuggee.Debuggee. It
 * sets the breakpoint once that class is known and runs to the first hit. resume() and next() then
 * drive the program from hit to hit, and close() destroys the process.
 */
package com.privevel.debug;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.sun.jdi.ClassType;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.event.BreakpointEvent;
import com.sun.jdi.event.ClassPrepareEvent;
import com.sun.jdi.event.Event;
import com.sun.jdi.event.EventSet;
import com.sun.jdi.request.BreakpointRequest;
import com.sun.jdi.request.ClassPrepareRequest;

/**
 * The program to debug, started and attached, stopped (all threads) by a breakpoint at a line of debuggee.Debuggee.
 */
class Stopped implements AutoCloseable {

    final Process process;
    final VirtualMachine vm;
    final ClassType type;
    final BreakpointRequest breakpoint;
    /** the thread stopped at the breakpoint */
    ThreadReference thread;

    Stopped(String method, int line, String... settings) throws Exception {
        int port = Program.freePort();
        // The port setting goes first, followed by the caller's settings unchanged.
        String[] all = new String[settings.length + 1];
        all[0] = "debug.port=" + port;
        System.arraycopy(settings, 0, all, 1, settings.length);
        process = Program.start("debuggee.Debuggee", all);
        vm = Program.attach(port);
        next(); // VM start
        ClassPrepareRequest prepare = vm.eventRequestManager().createClassPrepareRequest();
        prepare.addClassFilter("debuggee.Debuggee");
        prepare.enable();
        // The VM start event leaves the VM suspended. Resuming lets the class load, and its
        // prepare event stops the VM again.
        vm.resume();
        type = (ClassType) ((ClassPrepareEvent) next()).referenceType();
        // The filter matches one class only, so the request is no longer needed once it has fired.
        prepare.disable();
        // Takes the first method with that name and its first location on the line, and throws
        // IndexOutOfBoundsException if either is missing.
        breakpoint = vm.eventRequestManager().createBreakpointRequest(
                type.methodsByName(method).get(0).locationsOfLine(line).get(0));
        breakpoint.enable();
        // Runs to the first hit, which sets thread.
        resume();
    }

    /** Resumes the program until the breakpoint stops it again. */
    void resume() throws InterruptedException {
        // The breakpoint suspends all threads, so vm.resume releases them all. If another event
        // comes first, the cast fails.
        vm.resume();
        thread = ((BreakpointEvent) next()).thread();
    }

    /**
     * Returns only the first event of the set and does not resume the set; callers resume.
     */
    Event next() throws InterruptedException {
        EventSet set = vm.eventQueue().remove(20000);
        assertNotNull(set, "no event came");
        return set.iterator().next();
    }

    public void close() {
        // Ends the program without disposing the VM mirror.
        process.destroy();
    }
}
