/*
 * Speaks JDWP directly over a loopback socket. The constructor connects with retries and performs
 * the handshake, command() sends one command packet and blocks until its reply, and event() hands
 * out event packets. Events that arrive while command() waits for a reply are queued in events,
 * and event() returns those first, so none is lost between the two calls. Packet IDs come from one
 * counter per connection.
 */
package com.privevel.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A bare JDWP debugger, for the commands that JDI never sends (Hold/ReleaseEvents, DisposeObjects).
 */
class Jdwp implements AutoCloseable {

    final Socket socket;
    final DataInputStream in;
    final DataOutputStream out;
    /**
     * Data of the event packets that came in while command() waited for a reply, oldest first.
     */
    final List<byte[]> events = new ArrayList<>();
    /**
     * ID of the last command sent. An incoming reply counts only if it carries this ID.
     */
    int id;

    Jdwp(int port) throws Exception {
        Socket s = null;
        // Retries every 100 ms while the agent is not yet listening. The attempt with i == 100
        // rethrows, so there are at most 101 tries, about ten seconds.
        for (int i = 0; s == null; i++) {
            try {
                s = new Socket("127.0.0.1", port);
            } catch (IOException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        socket = s;
        in = new DataInputStream(s.getInputStream());
        out = new DataOutputStream(s.getOutputStream());
        // The JDWP handshake sends these 14 ASCII bytes, and the agent's 14-byte echo is read and
        // dropped unchecked before any packet.
        out.writeBytes("JDWP-Handshake");
        in.readFully(new byte[14]);
    }

    /** Sends a command and returns the data of its reply, which must tell no error. */
    ByteBuffer command(int set, int command, ByteBuffer data) throws IOException {
        // The length counts the 11-byte header plus the data bytes before the buffer's position.
        // Callers therefore fill data with put and do not flip it, and the buffer needs a backing
        // array.
        out.writeInt(11 + data.position());
        out.writeInt(++id);
        out.writeByte(0);
        out.writeByte(set);
        out.writeByte(command);
        out.write(data.array(), 0, data.position());
        for (;;) {
            int length = in.readInt();
            int replyTo = in.readInt();
            byte flags = in.readByte();
            short error = in.readShort();
            byte[] packet = new byte[length - 11];
            in.readFully(packet);
            // On incoming packets, flags 0 marks a command from the VM, which here is an event; it
            // is kept for event(). A reply to any other ID is skipped.
            if (flags == 0) {
                events.add(packet);
            } else if (replyTo == id) {
                // Any nonzero error code fails the test, naming the command set and number.
                assertEquals(0, error, "error of command " + set + "." + command);
                return ByteBuffer.wrap(packet);
            }
        }
    }

    /** The field ID of a field that a reference type declares, by its name. */
    long fieldID(int typeID, String name) throws IOException {
        // ReferenceType.Fields (2.4) replies with a count, then for each field an 8-byte ID, the
        // name and the signature as length-prefixed strings, and int modifiers.
        ByteBuffer fields = command(2, 4, ByteBuffer.allocate(4).putInt(typeID));
        for (int count = fields.getInt(); count > 0; count--) {
            long id = fields.getLong();
            byte[] fieldName = new byte[fields.getInt()];
            fields.get(fieldName);
            fields.position(fields.getInt() + fields.position() + 4); // signature, modifiers
            // The name is decoded with the platform charset before it is compared.
            if (new String(fieldName).equals(name)) {
                return id;
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The data of the next composite event, null if none comes in time. */
    byte[] event(int millis) throws IOException {
        // Events queued by command() come first, in arrival order.
        if (!events.isEmpty()) {
            return events.remove(0);
        }
        // The timeout bounds only this wait. The finally block restores 0, an unlimited wait, so
        // later command() reads do not time out.
        socket.setSoTimeout(millis);
        try {
            byte[] header = new byte[11];
            in.readFully(header);
            // The first header int is the packet length including the 11 header bytes, and only
            // the data after the header is returned.
            byte[] packet = new byte[ByteBuffer.wrap(header).getInt() - 11];
            in.readFully(packet);
            return packet;
        } catch (SocketTimeoutException e) {
            return null;
        } finally {
            socket.setSoTimeout(0);
        }
    }

    public void close() throws IOException {
        socket.close();
    }
}
