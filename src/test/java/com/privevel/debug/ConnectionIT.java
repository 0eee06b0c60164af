/*
 * Integration tests that start the debuggee program through Program and talk to its debug agent
 * over sockets. The JDI tests cover server mode, where the agent listens, and client mode, where
 * the test listens and the agent connects. A raw socket is used to check a bad handshake and a
 * close with no Dispose. The debug.port, debug.server and debug.session arguments choose the port,
 * the mode and where the session is recorded.
 */
package com.privevel.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.jdi.Bootstrap;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.connect.Connector;
import com.sun.jdi.connect.ListeningConnector;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The debugger's connection to the program as it is started: server and client mode, handshake, session recording.
 */
class ConnectionIT {

    static final String MAIN = "debuggee.Debuggee";
    /**
     * DESCRIPTION is the text expected both in the VM description given to JDI and in each
     * recorded session.
     */
    static final String DESCRIPTION = "The wonderful IST virtual machine";

    /**
     * Destroying and then waiting means no debuggee process outlives the test that started it.
     */
    static Process end(Process program) throws InterruptedException {
        program.destroy();
        program.waitFor();
        return program;
    }

    @Test
    void serverModeAnswersTheDebugger() throws Exception {
        int port = Program.freePort();
        Process program = Program.start(MAIN, "debug.port=" + port);
        try {
            VirtualMachine vm = Program.attach(port);
            assertTrue(vm.description().contains(DESCRIPTION));
        } finally {
            end(program);
        }
    }

    @Test
    void clientModeConnectsToTheDebugger() throws Exception {
        ListeningConnector connector = null;
        // The loop keeps the listening connector named com.sun.jdi.SocketListen; if there is none,
        // connector stays null and the test fails at defaultArguments.
        for (ListeningConnector c : Bootstrap.virtualMachineManager().listeningConnectors()) {
            if (c.name().equals("com.sun.jdi.SocketListen")) {
                connector = c;
            }
        }
        int port = Program.freePort();
        Map<String, Connector.Argument> args = connector.defaultArguments();
        args.get("localAddress").setValue("127.0.0.1");
        args.get("port").setValue(Integer.toString(port));
        // Listening starts before the program does, so the agent in client mode finds a debugger
        // to connect to as it starts.
        connector.startListening(args);
        Process program = Program.start(MAIN, "debug.port=" + port, "debug.server=false");
        try {
            VirtualMachine vm = connector.accept(args);
            assertTrue(vm.description().contains(DESCRIPTION));
        } finally {
            connector.stopListening(args);
            end(program);
        }
    }

    /** Connects a plain socket to the agent listening at the port, trying until it answers. */
    static Socket connect(int port) throws Exception {
        // The agent may not be listening yet, so the connection is tried up to 101 times with 100
        // ms sleeps between, about ten seconds in all; the last IOException is rethrown.
        for (int i = 0;; i++) {
            try {
                return new Socket("127.0.0.1", port);
            } catch (IOException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @Test
    void badHandshakeIsRefused() throws Exception {
        int port = Program.freePort();
        Process program = Program.start(MAIN, "debug.port=" + port);
        Socket socket = connect(port);
        // A handshake string differing from the expected one makes the agent close the socket, so
        // the first read sees end of stream. The program then exits with -1980, which the process
        // reports as its low byte, 68.
        socket.getOutputStream().write("JDWP-Handshale".getBytes());
        assertEquals(-1, socket.getInputStream().read());
        assertEquals(-1980 & 0xff, program.waitFor());
        socket.close();
    }

    @Test
    void aDebuggerGoneWithoutDisposeEndsTheVM() throws Exception {
        int port = Program.freePort();
        Process program = Program.start(MAIN, "debug.port=" + port);
        try {
            Socket socket = connect(port);
            // A correct handshake is answered with the same 14 bytes.
            socket.getOutputStream().write(InitConnectionState.HandShakeBytes);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            assertEquals("JDWP-Handshake", new String(in.readNBytes(14)));
            // The packet length field counts its own four bytes, which readInt has already taken,
            // so four less remain to read.
            in.readNBytes(in.readInt() - 4); // the VM start event: all read, the close is a plain one
            socket.close();
            // Closing without Dispose must end the program within 20 seconds, with the same exit
            // code as a refused handshake.
            assertTrue(program.waitFor(20, TimeUnit.SECONDS));
            assertEquals(-1980 & 0xff, program.exitValue());
        } finally {
            end(program);
        }
    }

    @Test
    void sessionIsRecordedInAFolderOrAFile(@TempDir Path dir) throws Exception {
        File file = dir.resolve("session.dbg").toFile();
        // The session option is tried once with a folder and once with a file path.
        for (String session : new String[] { dir.toString(), file.toString() }) {
            int port = Program.freePort();
            Process program = Program.start(MAIN, "debug.port=" + port, "debug.session=" + session);
            try {
                Program.attach(port).description();
            } finally {
                end(program);
            }
        }
        // Given a folder, the agent names the file with eight digits, a dash, hours, minutes and
        // seconds, an underscore and the main class; exactly one such file must exist.
        File[] named = dir.toFile().listFiles((d, name) -> name.matches("\\d{8}-\\d\\dh\\d\\dm\\d\\ds_" + MAIN + "\\.dbg"));
        assertEquals(1, named.length);
        for (File recorded : new File[] { named[0], file }) {
            // ISO-8859-1 maps each byte to one char, so any recorded bytes decode. Each recording
            // must hold the command line ending with the main class and a space before the
            // newline, and the VM description.
            String content = new String(Files.readAllBytes(recorded.toPath()), "ISO-8859-1");
            assertTrue(content.contains("-jar " + Program.JAR + " -cp " + Program.CLASSPATH + ' ' + MAIN + " \n"));
            assertTrue(content.contains(DESCRIPTION));
        }
    }
}
