/*
 * Checks VM-wide queries and class lookup while the debuggee is stopped in add. It covers version
 * and description, capability flags, base directory and class path, classes by name, all classes
 * and a loader's visible classes. One test reads the raw Capabilities reply through Jdwp to check
 * its size and first flag.
 */
package com.privevel.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.jdi.ArrayType;
import com.sun.jdi.ClassLoaderReference;
import com.sun.jdi.PathSearchingVirtualMachine;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.VirtualMachine;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Jobs 2 and 3: VM queries and the classes of the program.
 */
class QueriesIT {

    @Test
    void vmQueries() throws Exception {
        // Two boot jars, joined with the platform's path separator, are passed to the program as a
        // setting so that its reply carries a boot class path.
        String boot = "/boot/a.jar" + File.pathSeparator + "/boot/b.jar";
        try (Stopped program = new Stopped("add", 48, "sun.boot.class.path=" + boot)) {
            VirtualMachine vm = program.vm; // IDSizes: asked when JDI attached, needed by every ID since
            // Program.start launches the java of this test's java.home, so the debuggee reports
            // the same version.
            assertEquals(System.getProperty("java.version"), vm.version());
            assertTrue(vm.description().contains("IST"));
            assertTrue(vm.canWatchFieldModification() && vm.canWatchFieldAccess() && vm.canGetBytecodes());
            assertFalse(vm.canGetOwnedMonitorInfo());
            assertTrue(vm.canPopFrames());
            assertFalse(vm.canRedefineClasses() || vm.canUseInstanceFilters());
            PathSearchingVirtualMachine paths = (PathSearchingVirtualMachine) vm;
            // The program inherits this test's working directory, which the reply must name as the
            // base directory.
            assertEquals(new File("").getAbsolutePath(), paths.baseDirectory());
            // JDI reads the boot class path of the reply too, though it no longer hands it on
            assertEquals(List.of(Program.CLASSPATH), paths.classPath());
        }
    }

    @Test
    void capabilitiesHoldSevenFlags() throws Exception {
        int port = Program.freePort();
        Process process = Program.start("debuggee.Debuggee", "debug.port=" + port);
        try (Jdwp jdwp = new Jdwp(port)) {
            jdwp.event(20000); // VM start
            ByteBuffer flags = jdwp.command(1, 12, ByteBuffer.allocate(0)); // Capabilities: JDI asks CapabilitiesNew
            // The reply must be exactly seven one-byte booleans.
            assertEquals(7, flags.remaining());
            assertEquals(1, flags.get(0)); // canWatchFieldModification
        } finally {
            process.destroy();
        }
    }

    @Test
    void classes() throws Exception {
        try (Stopped program = new Stopped("add", 48)) {
            VirtualMachine vm = program.vm;
            // by signature first: JDI asks the agent until it has all classes
            assertEquals(List.of(program.type), vm.classesByName("debuggee.Debuggee"));
            // JDI names array types with brackets, and the signature check shows the type is an
            // array of String.
            ArrayType strings = (ArrayType) vm.classesByName("java.lang.String[]").get(0);
            assertEquals("[Ljava/lang/String;", strings.signature());
            // An unknown name yields an empty list, not an error.
            assertTrue(vm.classesByName("debuggee.Missing").isEmpty());

            List<ReferenceType> all = vm.allClasses();
            assertTrue(all.contains(program.type) && all.contains(strings));
            // More than 100 classes means that JDK classes are listed too, not only the
            // debuggee's.
            assertTrue(all.size() > 100);
            // The debuggee class must already be prepared and initialized, since its code is
            // running at the breakpoint.
            assertTrue(program.type.isPrepared() && program.type.isInitialized());

            ClassLoaderReference loader = program.type.classLoader();
            List<ReferenceType> visible = loader.visibleClasses();
            // The debuggee's loader must list String as well as the debuggee class among the
            // classes it can see.
            assertTrue(visible.contains(program.type) && visible.contains(vm.classesByName("java.lang.String").get(0)));
        }
    }
}
