/*
 * Checks threads and execution control while the debuggee is stopped in add. It covers thread
 * status, suspend counts and groups, nested VM and thread suspends, and Stop with an exception
 * object created in the debuggee. Over raw JDWP it checks that HoldEvents keeps events back until
 * ReleaseEvents. thread() finds a thread by name and is also used by other test classes.
 */
package com.privevel.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.jdi.ClassType;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ThreadGroupReference;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.event.ExceptionEvent;
import com.sun.jdi.request.ExceptionRequest;

import java.nio.ByteBuffer;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Jobs 6 and 7: threads and execution control.
 */
class ThreadsIT {

    /**
     * Returns the first thread with that name in allThreads order, or null if none has it.
     */
    static ThreadReference thread(VirtualMachine vm, String name) {
        for (ThreadReference t : vm.allThreads()) {
            if (t.name().equals(name)) {
                return t;
            }
        }
        return null;
    }

    @Test
    void threads() throws Exception {
        try (Stopped program = new Stopped("add", 48)) {
            ThreadReference main = program.thread;
            ThreadReference worker = thread(program.vm, "worker");
            assertEquals(main, thread(program.vm, "main"));
            // Status tells what the thread was doing, not that it is suspended; main was running
            // when it hit the breakpoint.
            assertEquals(ThreadReference.THREAD_STATUS_RUNNING, main.status());
            assertEquals(ThreadReference.THREAD_STATUS_WAIT, thread(program.vm, "Finalizer").status());
            assertTrue(main.isSuspended() && worker.isSuspended());
            // The one suspend comes from the breakpoint request's default suspend-all policy.
            assertEquals(1, worker.suspendCount());
            ThreadGroupReference group = main.threadGroup();
            assertEquals("main", group.name());
            // The main group is reported as top-level.
            assertNull(group.parent());
            assertEquals(group, worker.threadGroup());
        }
    }

    @Test
    void executionControl() throws Exception {
        try (Stopped program = new Stopped("add", 48)) {
            program.resume(); // round 1: the worker has surely started, so that Stop finds it in its loop
            VirtualMachine vm = program.vm;
            ThreadReference main = program.thread;
            ThreadReference worker = thread(vm, "worker");
            vm.suspend();
            // vm.suspend adds one to each thread: 1 from the breakpoint + 1 = 2.
            assertEquals(2, main.suspendCount());
            worker.suspend();
            // The worker's count is 1 from the breakpoint, 1 from vm.suspend and 1 of its own,
            // which makes 3.
            assertEquals(3, worker.suspendCount());
            worker.resume();
            vm.resume();
            // Each resume undoes one suspend: 3 - 1 - 1 = 1, the breakpoint's.
            assertEquals(1, worker.suspendCount());

            // Stop: the worker gets the exception
            ClassType illegalArgument = (ClassType) vm.classesByName("java.lang.IllegalArgumentException").get(0);
            // The constructor runs in main, which is suspended by a breakpoint event as the
            // invocation requires. Options 0 let all threads run during the call.
            ObjectReference stop = illegalArgument.newInstance(main,
                    illegalArgument.methodsByName("<init>", "()V").get(0), List.of(), 0);
            // A null type selects every exception, caught and uncaught, and the thread filter
            // keeps only the worker's.
            ExceptionRequest thrown = vm.eventRequestManager().createExceptionRequest(null, true, true);
            thrown.addThreadFilter(worker);
            thrown.enable();
            // The stop takes effect only when the worker runs again.
            worker.stop(stop);
            // Without this, main would hit the breakpoint in its next round, and that event could
            // come before the exception.
            program.breakpoint.disable();
            vm.resume();
            // The thrown object must be the very instance passed to stop.
            assertEquals(stop, ((ExceptionEvent) program.next()).exception());
        }
    }

    @Test
    void holdAndReleaseEvents() throws Exception {
        int port = Program.freePort();
        Process process = Program.start("debuggee.Debuggee", "debug.port=" + port);
        try (Jdwp jdwp = new Jdwp(port)) {
            // Byte 5 of a composite event is the first event's kind, after the suspend policy and
            // the event count; 90 is VM start.
            assertEquals(90, jdwp.event(20000)[5]); // VM start
            // EventRequest.Set: thread start, suspend none, no modifier
            jdwp.command(15, 1, ByteBuffer.allocate(6).put((byte) 6).put((byte) 0).putInt(0));
            // From here on, the agent must keep events back instead of sending them.
            jdwp.command(1, 15, ByteBuffer.allocate(0)); // HoldEvents
            jdwp.command(1, 9, ByteBuffer.allocate(0)); // Resume: the worker starts
            // The worker's start event is held, so none comes within two seconds.
            assertNull(jdwp.event(2000));
            jdwp.command(1, 16, ByteBuffer.allocate(0)); // ReleaseEvents
            // Release sends the held thread start, kind 6.
            assertEquals(6, jdwp.event(20000)[5]);
        } finally {
            process.destroy();
        }
    }
}
