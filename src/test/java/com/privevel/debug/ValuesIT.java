/*
 * Drives a debugged program in three tests: two work through JDI on a Stopped session, reading and
 * writing instance and static fields, strings and arrays, then invoking static, inherited,
 * instance and constructor methods; the third starts the program with Program and sends raw JDWP
 * commands through Jdwp to create a string, set one of its fields and dispose its ID. Each JDI
 * test runs inside one try-with-resources, so the session is closed even when an assertion fails.
 * Exceptions thrown inside invoked methods are expected back as InvocationException carrying the
 * thrown object.
 */
package com.privevel.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.jdi.ArrayReference;
import com.sun.jdi.ArrayType;
import com.sun.jdi.ClassType;
import com.sun.jdi.Field;
import com.sun.jdi.IntegerValue;
import com.sun.jdi.InvocationException;
import com.sun.jdi.Method;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.StringReference;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.Value;
import com.sun.jdi.VirtualMachine;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Jobs 9 and 10: objects and values, and invocation.
 */
class ValuesIT {

    @Test
    void objectsAndValues() throws Exception {
        try (Stopped program = new Stopped("add", 48)) {
            VirtualMachine vm = program.vm;
            ClassType type = program.type;
            // Frame 0 of the stopped thread belongs to an instance method, so thisObject gives its
            // receiver, whose type must be the session's type.
            ObjectReference me = program.thread.frame(0).thisObject();
            assertEquals(type, me.referenceType());
            assertFalse(me.isCollected());
            Field counter = type.fieldByName("counter");
            // The mirrors compare equal only when the int goes out and comes back unchanged, sign
            // included.
            me.setValue(counter, vm.mirrorOf(-1000));
            assertEquals(vm.mirrorOf(-1000), me.getValue(counter));

            // ClassType.SetValues of each size, CreateString, StringReference.Value
            List<Value> values = List.of(vm.mirrorOf((byte) -2), vm.mirrorOf('\u00e9'), vm.mirrorOf(-0.25),
                                         vm.mirrorOf("\u00e9t\u00e9"));
            // Names and values pair up by index: a byte, a char, a double and a string, so
            // setValue is tried with 1-, 2- and 8-byte values and with an object.
            List<String> names = List.of("b", "c", "d", "text");
            for (int i = 0; i < values.size(); i++) {
                type.setValue(type.fieldByName(names.get(i)), values.get(i));
            }
            for (int i = 0; i < values.size(); i++) {
                // toString is used for the comparison because it gives a string's quoted text
                // rather than its object identity, and a primitive's value.
                assertEquals(values.get(i).toString(), type.getValue(type.fieldByName(names.get(i))).toString());
            }
            assertEquals("\u00e9t\u00e9", ((StringReference) type.getValue(type.fieldByName("text"))).value());

            ArrayReference numbers = (ArrayReference) me.getValue(type.fieldByName("numbers"));
            assertEquals(3, numbers.length());
            // Copies both source elements (from index 0, length 2) into indexes 1 and 2, so {10,
            // 20, 30} becomes {10, -7, 8}.
            numbers.setValues(1, List.of(vm.mirrorOf(-7), vm.mirrorOf(8)), 0, 2);
            assertEquals(List.of(vm.mirrorOf(10), vm.mirrorOf(-7), vm.mirrorOf(8)), numbers.getValues());
            ArrayReference words = (ArrayReference) type.getValue(type.fieldByName("words"));
            // A null element is allowed in a String[]; the list prints it as null and the
            // remaining string quoted.
            words.setValue(0, null);
            assertEquals("[null, \"two\"]", words.getValues().toString());
            // A new long[] of length 2 starts zeroed, so writing index 1 gives [0, -5].
            ArrayReference longs = ((ArrayType) vm.classesByName("long[]").get(0)).newInstance(2);
            longs.setValue(1, vm.mirrorOf(-5L));
            assertEquals(List.of(vm.mirrorOf(0L), vm.mirrorOf(-5L)), longs.getValues());

            // the program then uses the new static value
            type.setValue(type.fieldByName("i"), vm.mirrorOf(1000));
            // main calls add(round, i), so once the program has resumed and frame 0 is read again,
            // add's parameter b should hold the 1000 written into i.
            program.resume();
            assertEquals(1000, ((IntegerValue) program.thread.frame(0).getValue(
                    program.thread.frame(0).visibleVariableByName("b"))).value());
        }
    }

    @Test
    void disposeObjects() throws Exception {
        int port = Program.freePort();
        Process process = Program.start("debuggee.Debuggee", "debug.port=" + port);
        try (Jdwp jdwp = new Jdwp(port)) {
            jdwp.event(20000); // VM start
            // é is two bytes in UTF-8, so "été" is 5 bytes; CreateString (set 1, command 11) takes
            // a 4-byte length and those bytes, and its reply starts with the new 4-byte string ID.
            byte[] text = "\u00e9t\u00e9".getBytes(StandardCharsets.UTF_8);
            int id = jdwp.command(1, 11, ByteBuffer.allocate(4 + text.length).putInt(text.length).put(text)).getInt();
            // StringReference.Value (set 10, command 1) answers with the same length-prefixed
            // UTF-8, so its first int must be 5.
            ByteBuffer value = jdwp.command(10, 1, ByteBuffer.allocate(4).putInt(id));
            assertEquals(text.length, value.getInt());
            assertEquals(0, jdwp.command(9, 9, ByteBuffer.allocate(4).putInt(id)).get()); // IsCollected
            // ObjectReference.SetValues of the string's hash: a reply with no data
            int string = jdwp.command(9, 1, ByteBuffer.allocate(4).putInt(id)).getInt(1); // ReferenceType
            // The SetValues body is the object ID, a count of one, an 8-byte field ID and the
            // untagged int 7: 4 + 4 + 8 + 4 = 20 bytes.
            ByteBuffer hash = ByteBuffer.allocate(20).putInt(id).putInt(1).putLong(jdwp.fieldID(string, "hash")).putInt(7);
            assertEquals(0, jdwp.command(9, 3, hash).remaining());
            // VirtualMachine.DisposeObjects (set 1, command 14): one request made of the object ID
            // and a reference count of 1.
            jdwp.command(1, 14, ByteBuffer.allocate(12).putInt(1).putInt(id).putInt(1));
            // Once the ID is disposed, IsCollected is expected to report 1 for it.
            assertEquals(1, jdwp.command(9, 9, ByteBuffer.allocate(4).putInt(id)).get());
        } finally {
            // Runs even when an assertion fails, so the started program does not outlive the test.
            process.destroy();
        }
    }

    @Test
    void invocation() throws Exception {
        try (Stopped program = new Stopped("add", 48)) {
            // Disabled before any invocation, since add is invoked further down.
            program.breakpoint.disable();
            VirtualMachine vm = program.vm;
            ClassType type = program.type;
            ThreadReference main = program.thread;
            Method twice = type.methodsByName("twice").get(0);
            // twice doubles a long, so -21 gives -42, checking a negative 8-byte argument and
            // result.
            assertEquals(vm.mirrorOf(-42L), type.invokeMethod(main, twice, List.of(vm.mirrorOf(-21L)), 0));
            Method check = type.methodsByName("check").get(0);
            // check(3) throws because 3 is odd; JDI wraps the throw in InvocationException, whose
            // exception() is the program's own object.
            InvocationException thrown = assertThrows(InvocationException.class,
                    () -> type.invokeMethod(main, check, List.of(vm.mirrorOf(3)), 0));
            assertEquals("java.lang.IllegalArgumentException", thrown.exception().referenceType().name());

            // a static method of a superclass, invoked through a subclass
            ClassType finalizer = (ClassType) vm.classesByName("java.lang.ref.Finalizer$FinalizerThread").get(0);
            // currentThread is looked up on the superclass but invoked through the subclass; run
            // in main, it must return main itself.
            Method currentThread = finalizer.superclass().methodsByName("currentThread").get(0);
            assertEquals(main, finalizer.invokeMethod(main, currentThread, List.of(), 0));

            // The (I)V constructor sets counter to 5, so add(1, 2) returns 3 and leaves counter at
            // 5 + 3 = 8.
            ObjectReference made = type.newInstance(main, type.methodsByName("<init>", "(I)V").get(0),
                                                    List.of(vm.mirrorOf(5)), 0);
            Method add = type.methodsByName("add").get(0);
            assertEquals(vm.mirrorOf(3), made.invokeMethod(main, add, List.of(vm.mirrorOf(1), vm.mirrorOf(2)), 0));
            assertEquals(vm.mirrorOf(8), made.getValue(type.fieldByName("counter")));

            // text is expected to hold "hello" here, so charAt(1) is 'e', while index 9, past the
            // length of 5, throws inside the program.
            StringReference text = (StringReference) type.getValue(type.fieldByName("text"));
            Method charAt = text.referenceType().methodsByName("charAt").get(0);
            assertEquals(vm.mirrorOf('e'), text.invokeMethod(main, charAt, List.of(vm.mirrorOf(1)), 0));
            thrown = assertThrows(InvocationException.class,
                    () -> text.invokeMethod(main, charAt, List.of(vm.mirrorOf(9)), 0));
            assertEquals("java.lang.StringIndexOutOfBoundsException", thrown.exception().referenceType().name());
        }
    }
}
