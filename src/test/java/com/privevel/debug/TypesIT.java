/*
 * Checks the reference types and methods of debuggee.Debuggee while it is stopped in add. For the
 * type it covers the signature, loader, modifiers, fields and methods in declaration order, static
 * field values, source name, interfaces and superclass. For add and main it covers their lines,
 * locations and local variables. names() turns lists of fields, methods or locals into their names
 * so that whole lists can be compared.
 */
package com.privevel.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.jdi.ClassType;
import com.sun.jdi.Field;
import com.sun.jdi.InterfaceType;
import com.sun.jdi.LocalVariable;
import com.sun.jdi.Location;
import com.sun.jdi.Method;
import com.sun.jdi.Value;
import com.sun.jdi.VirtualMachine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Jobs 4 and 5: reference types and their methods.
 */
class TypesIT {

    /**
     * Anything that is not a Field or a Method is cast to LocalVariable, so any other element type
     * throws ClassCastException.
     */
    static List<String> names(List<?> l) {
        List<String> names = new ArrayList<>();
        for (Object o : l) {
            names.add(o instanceof Field ? ((Field) o).name() : o instanceof Method ? ((Method) o).name()
                      : ((LocalVariable) o).name());
        }
        return names;
    }

    @Test
    void referenceTypes() throws Exception {
        try (Stopped program = new Stopped("add", 48)) {
            VirtualMachine vm = program.vm;
            ClassType type = program.type;
            assertEquals("Ldebuggee/Debuggee;", type.signature());
            // Frame 0 runs add, which this type declares, so both loaders must match.
            assertEquals(program.thread.frame(0).location().declaringType().classLoader(), type.classLoader());
            // String comes from the bootstrap loader, which is reported as null.
            assertNull(vm.classesByName("java.lang.String").get(0).classLoader());
            assertTrue(type.isPublic() && !type.isFinal() && !type.isAbstract());
            // Fields come in declaration order, and inherited ones are not listed.
            assertEquals(List.of("flag", "b", "c", "s", "i", "j", "f", "d", "text", "words", "done", "counter", "numbers"),
                         names(type.fields()));
            assertEquals("Ljava/lang/String;", type.fieldByName("text").signature());
            assertTrue(type.fieldByName("done").isVolatile() && type.fieldByName("done").isStatic());
            // Two constructors come first, then the methods in class file order, with the static
            // initializer last.
            assertEquals(List.of("<init>", "<init>", "run", "add", "check", "twice", "main", "<clinit>"),
                         names(type.methods()));
            assertTrue(type.methodsByName("check").get(0).isStatic());

            // static GetValues: one field of each kind
            Map<Field, Value> values = type.getValues(type.fields().subList(0, 9));
            List<Object> seen = new ArrayList<>();
            for (Field f : type.fields().subList(0, 9)) {
                seen.add(values.get(f).toString());
            }
            // toString gives a char bare and a string quoted, as in c and "hello".
            assertEquals(List.of("true", "1", "c", "2", "3", "4", "5.5", "6.5", "\"hello\""), seen);

            assertEquals("Debuggee.java", type.sourceName());
            InterfaceType runnable = (InterfaceType) vm.classesByName("java.lang.Runnable").get(0);
            assertEquals(List.of(runnable), type.interfaces());
            // Runnable extends no interface.
            assertTrue(runnable.superinterfaces().isEmpty());
            // The type's class object leads back to the same type.
            assertEquals(type, type.classObject().reflectedType());
            ClassType object = type.superclass();
            assertEquals("java.lang.Object", object.name());
            // Object has no superclass, which is reported as null.
            assertNull(object.superclass());
        }
    }

    @Test
    void methods() throws Exception {
        try (Stopped program = new Stopped("add", 48)) {
            Method add = program.type.methodsByName("add").get(0);
            List<Integer> lines = new ArrayList<>();
            for (Location l : add.allLineLocations()) {
                lines.add(l.lineNumber());
            }
            assertEquals(List.of(47, 48, 49), lines);
            assertEquals(program.thread.frame(0).location(), add.locationsOfLine(48).get(0));
            // variables() lists all locals including the arguments, while arguments() lists only
            // the parameters.
            assertEquals(List.of("a", "b", "sum"), names(add.variables()));
            assertEquals(List.of("a", "b"), names(add.arguments()));
            // The local sum is an int, signature I.
            assertEquals("I", add.variablesByName("sum").get(0).signature());
            assertFalse(add.isObsolete());

            // main: its locals come into scope one after the other
            Method main = program.type.methodsByName("main").get(0);
            assertEquals(List.of("args"), names(main.arguments()));
            // The lists are compared as sets, since only membership matters; main declares six
            // locals in all.
            assertEquals(Set.of("args", "me", "worker", "round", "sum", "e"), Set.copyOf(names(main.variables())));
            // At the call site sum and e are not yet in scope, so frame 1 sees only four.
            assertEquals(Set.of("args", "me", "worker", "round"), Set.copyOf(names(program.thread.frame(1).visibleVariables())));
        }
    }
}
