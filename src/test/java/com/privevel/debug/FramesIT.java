/*
 * Checks stack frames of the debuggee while a breakpoint in add has stopped it: frame counts,
 * methods and lines, this objects, local values, writing a local, the worker thread's frames and
 * popping a frame. Two tests use Stopped, which starts the program, attaches JDI and resumes it to
 * each breakpoint hit. The third speaks raw JDWP through Jdwp to ask for more frames than a thread
 * has. Each test ends the program when its try block closes.
 */
package com.privevel.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.jdi.Field;
import com.sun.jdi.IntegerValue;
import com.sun.jdi.LocalVariable;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.StackFrame;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.Value;

import java.nio.ByteBuffer;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 8: the frames of a thread stopped at a breakpoint.
 */
class FramesIT {

    /**
     * Reads the named local, which must be an int visible at the frame's location, as a Java int.
     */
    static int intValue(StackFrame frame, String name) throws Exception {
        return ((IntegerValue) frame.getValue(frame.visibleVariableByName(name))).value();
    }

    @Test
    void frames() throws Exception {
        try (Stopped program = new Stopped("add", 48)) {
            ThreadReference main = program.thread;
            assertEquals(2, main.frameCount());
            List<StackFrame> frames = main.frames();
            StackFrame add = frames.get(0);
            assertEquals("add", add.location().method().name());
            assertEquals(69, frames.get(1).location().lineNumber());
            // frames(0, 1) returns a one-frame slice starting at the top, and that frame must
            // again be add.
            assertEquals(List.of("add"), List.of(main.frames(0, 1).get(0).location().method().name()));

            // The me local of main is the object that add runs on, so the callee's this must equal
            // it.
            ObjectReference me = (ObjectReference) frames.get(1).getValue(frames.get(1).visibleVariableByName("me"));
            assertEquals(me, add.thisObject());
            assertNull(frames.get(1).thisObject()); // static main
            assertEquals(0, intValue(add, "a"));
            assertEquals(3, intValue(add, "b"));

            // SetValues: the program then adds the new sum
            Field counter = program.type.fieldByName("counter");
            // counter is read before sum is changed, so the later comparison measures only what
            // this call adds.
            int before = ((IntegerValue) me.getValue(counter)).value();
            LocalVariable sum = add.visibleVariableByName("sum");
            // Writes the local in the suspended frame, and the mirror must come from the same VM.
            add.setValue(sum, program.vm.mirrorOf(100));
            assertEquals(100, intValue(add, "sum"));
            // Runs add to its end and on to the next breakpoint hit, so the program is stopped
            // again when counter is read.
            program.resume();
            // For example, a counter of 3 before must become 103, which shows that the program
            // used the written 100 rather than a + b.
            assertEquals(before + 100, ((IntegerValue) me.getValue(counter)).value());

            // the worker sleeps in a native method
            ThreadReference worker = ThreadsIT.thread(program.vm, "worker");
            List<StackFrame> workerFrames = worker.frames();
            // The top frame is the native method the worker sleeps in and the bottom one is its
            // run method, so frames come top first.
            assertTrue(workerFrames.get(0).location().method().isNative());
            assertEquals("run", workerFrames.get(workerFrames.size() - 1).location().method().name());
        }
    }

    @Test
    void framesOfAThreadThatHasFewerThanAsked() throws Exception {
        int port = Program.freePort();
        Process process = Program.start("debuggee.Debuggee", "debug.port=" + port);
        try (Jdwp jdwp = new Jdwp(port)) {
            // Offset 10 of the composite event skips the suspend policy (1 byte), the event count
            // (4), the event kind (1) and the request ID (4), and lands on the main thread's ID,
            // read here as an int.
            int main = ByteBuffer.wrap(jdwp.event(20000)).getInt(10); // VM start
            jdwp.command(1, 9, ByteBuffer.allocate(0)); // Resume
            // Half a second of running lets the program's threads move on before Suspend stops
            // them all.
            Thread.sleep(500);
            jdwp.command(1, 8, ByteBuffer.allocate(0)); // Suspend
            // ThreadReference.FrameCount (11.7) of main, taken while the VM is suspended so that
            // the count holds for the next command.
            int count = jdwp.command(11, 7, ByteBuffer.allocate(4).putInt(main)).getInt();
            // ThreadReference.Frames (11.6) asks for count + 2 frames from index 0. The agent must
            // cap the reply at the frames that exist rather than fail, since command() treats any
            // nonzero error as a test failure.
            ByteBuffer frames = jdwp.command(11, 6, ByteBuffer.allocate(12).putInt(main).putInt(0).putInt(count + 2));
            assertEquals(count, frames.getInt());
            // For example, 3 frames leave 3 * 29 = 87 bytes after the count.
            assertEquals(count * (8 + 21), frames.remaining()); // frame ID and location of each
        } finally {
            process.destroy();
        }
    }

    @Test
    void popFrames() throws Exception {
        try (Stopped program = new Stopped("add", 48)) {
            // The hit during construction is round 0, and this resume stops in add again during
            // round 1.
            program.resume(); // round 1
            ThreadReference main = program.thread;
            Value round = main.frame(1).getValue(main.frame(1).visibleVariableByName("round"));
            // Popping frame 0 removes add and leaves main at its call site, where the call of add
            // will run again.
            main.popFrames(main.frame(0));
            assertEquals(1, main.frameCount());
            assertEquals(69, main.frame(0).location().lineNumber());
            // main calls add again in the same round
            program.resume();
            // After the re-run, main's round is unchanged, which shows that the pop replayed the
            // call instead of moving the loop on.
            assertEquals(round, main.frame(1).getValue(main.frame(1).visibleVariableByName("round")));
            // a is again 1, the value add received in round 1.
            assertEquals(1, intValue(main.frame(0), "a"));
        }
    }
}
