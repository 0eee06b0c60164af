package com.privevel.debug;

import com.sun.jdi.Bootstrap;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.connect.AttachingConnector;
import com.sun.jdi.connect.Connector;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Starts a program to debug with the README's start command, as a user does, and attaches JDI to the agent.
 */
public class Program {

    /**
     * Both paths are relative to the working directory the tests run in.
     */
    public static final String JAR = "target/ist-debug.jar";
    public static final String CLASSPATH = "target/test-classes";

    /** A free port of this machine's loopback. */
    public static int freePort() throws IOException {
        // Port 0 lets the system choose a free port, which is released on close so the program can
        // bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Starts mainClass under the stand-in VM with the given settings ("name=value").
     */
    public static Process start(String mainClass, String... settings) throws IOException {
        List<String> cmd = new ArrayList<>();
        // The program runs on the same Java as the tests, so the version JDI reports equals this
        // one's java.version.
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-Ddebug.address=127.0.0.1");
        for (String setting : settings) {
            // Settings must come before -jar to become system properties. Anything after the jar
            // goes to the program as arguments.
            cmd.add("-D" + setting);
        }
        cmd.add("-jar");
        cmd.add(JAR);
        // After -jar these are arguments of the jar's main, not options of java.
        cmd.add("-cp");
        cmd.add(CLASSPATH);
        cmd.add(mainClass);
        // The program's output goes to the test output.
        return new ProcessBuilder(cmd).inheritIO().start();
    }

    /**
     * Attaches a JDI debugger to the agent listening at the port, trying until it answers.
     */
    public static VirtualMachine attach(int port) throws Exception {
        AttachingConnector connector = null;
        for (AttachingConnector c : Bootstrap.virtualMachineManager().attachingConnectors()) {
            if (c.name().equals("com.sun.jdi.SocketAttach")) {
                connector = c;
            }
        }
        Map<String, Connector.Argument> args = connector.defaultArguments();
        args.get("hostname").setValue("127.0.0.1");
        args.get("port").setValue(Integer.toString(port));
        IOException last = null;
        // The program may not be listening yet, so this tries 100 times, 100 ms apart, and then
        // throws the last failure.
        for (int i = 0; i < 100; i++) {
            try {
                return connector.attach(args);
            } catch (IOException e) {
                last = e;
                Thread.sleep(100);
            }
        }
        throw last;
    }
}
