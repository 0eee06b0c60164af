/*
 * Checks how a debug session ends. It covers dispose of one JDI connection followed by a second
 * attach and exit, the program ending by itself with a debugger attached, and the program ending
 * after dispose. Each test starts the debuggee on a free port and stores the process in a field,
 * so end() destroys it even when an assertion fails.
 */
package com.privevel.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.jdi.ClassType;
import com.sun.jdi.VMDisconnectedException;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.event.ClassPrepareEvent;
import com.sun.jdi.event.EventSet;
import com.sun.jdi.event.VMDeathEvent;
import com.sun.jdi.event.VMDisconnectEvent;
import com.sun.jdi.event.VMStartEvent;
import com.sun.jdi.request.ClassPrepareRequest;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Job 12: Dispose and a second debugger, Exit, and the program's own end.
 */
class SessionEndIT {

    Process process;

    @AfterEach
    void end() {
        process.destroy();
    }

    /**
     * Waits at most 20 seconds. remove returns null on timeout, which fails the test.
     */
    static EventSet next(VirtualMachine vm) throws InterruptedException {
        EventSet set = vm.eventQueue().remove(20000);
        assertNotNull(set, "no event came");
        return set;
    }

    @Test
    void disposeLetsASecondDebuggerInAndExitEndsBothProcesses() throws Exception {
        int port = Program.freePort();
        process = Program.start("debuggee.Debuggee", "debug.port=" + port);
        VirtualMachine first = Program.attach(port);
        // The first event set of a new connection is the VM start.
        assertTrue(next(first).iterator().next() instanceof VMStartEvent);
        // This request is still enabled when the first debugger disposes.
        first.eventRequestManager().createClassPrepareRequest().enable();
        first.dispose();

        // the program runs on, without requests; the agent waits for the next debugger
        VirtualMachine second = Program.attach(port);
        // Exactly one Thread class is reported.
        assertEquals(1, second.classesByName("java.lang.Thread").size());
        assertTrue(process.isAlive());
        // Child processes of the launched process are collected while it runs, so their end can be
        // awaited after it exits.
        List<ProcessHandle> program = process.descendants().collect(Collectors.toList());
        assertFalse(program.isEmpty());
        // exit(3) ends the program, so JDI loses the connection and the call throws
        // VMDisconnectedException.
        assertThrows(VMDisconnectedException.class, () -> second.exit(3));
        assertTrue(process.waitFor(20, TimeUnit.SECONDS));
        // The code passed to exit reaches the launched process.
        assertEquals(3, process.exitValue());
        for (ProcessHandle p : program) {
            // Each child process must end too. Otherwise get throws TimeoutException after 20
            // seconds.
            p.onExit().get(20, TimeUnit.SECONDS);
        }
    }

    /** Starts the program, attaches and stops it where its class is prepared, with done set: it ends once resumed. */
    VirtualMachine attachAndSetDone() throws Exception {
        int port = Program.freePort();
        process = Program.start("debuggee.Debuggee", "debug.port=" + port);
        VirtualMachine vm = Program.attach(port);
        // The VM start event set keeps the VM suspended, so the request below is enabled before
        // the debuggee class can load.
        EventSet set = next(vm);
        ClassPrepareRequest prepare = vm.eventRequestManager().createClassPrepareRequest();
        prepare.addClassFilter("debuggee.Debuggee");
        prepare.enable();
        // Resuming the VM start set lets the program load classes, and the class prepare event
        // then suspends it again.
        set.resume();
        ClassType type = (ClassType) ((ClassPrepareEvent) next(vm).iterator().next()).referenceType();
        type.setValue(type.fieldByName("done"), vm.mirrorOf(true));
        return vm;
    }

    @Test
    void theProgramsEndSendsVMDeath() throws Exception {
        VirtualMachine vm = attachAndSetDone();
        vm.resume();
        EventSet set;
        // Other event sets may arrive before the death, and each is resumed so the program can go
        // on.
        while (!((set = next(vm)).iterator().next() instanceof VMDeathEvent)) {
            set.resume();
        }
        assertNull(set.iterator().next().request()); // sent unasked
        // After VMDeath the connection closes, which JDI reports as VMDisconnectEvent.
        assertTrue(next(vm).iterator().next() instanceof VMDisconnectEvent);
        assertTrue(process.waitFor(20, TimeUnit.SECONDS));
        // Exit code 0 means the program ended normally.
        assertEquals(0, process.exitValue());
    }

    @Test
    void theProgramsEndAfterDisposeEndsTheVM() throws Exception {
        VirtualMachine vm = attachAndSetDone();
        // the VM and its main thread suspended once more: Dispose resumes them as many times
        vm.suspend();
        // The main thread gets its own extra suspend on top of the VM-wide ones.
        ThreadsIT.thread(vm, "main").suspend();
        // Dispose must undo every suspend and let the program run to its end with no debugger
        // left.
        vm.dispose();
        assertTrue(process.waitFor(20, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue());
    }
}
