/*
 * Exercises ECOM socket connections on a free local port, opened through both
 * javax.microedition.io.Connector and ej.ecom.io.Connector. In the first test a server accepts a
 * client, bytes go both ways through the streams, and closing is checked while streams are still
 * open. The second test opens a server through the serversocket scheme and checks the error
 * messages for a taken port, a refused connection and an out-of-range port.
 */
package ej.ecom.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.privevel.debug.Program;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.jupiter.api.Test;

/**
 * ECOM sockets through both connectors, on the stand-in VM loaded as -javaagent.
 */
class SocketIT {

    @Test
    void socketsCarryBytesBothWaysAndCloseWithTheirStreams() throws Exception {
        int port = Program.freePort();
        ServerSocketConnection server = (ServerSocketConnection) javax.microedition.io.Connector.open("socket://:" + port);
        SocketConnection client = (SocketConnection) Connector.open("socket://127.0.0.1:" + port);
        SocketConnection peer = (SocketConnection) server.acceptAndOpen();
        assertEquals(port, server.getLocalPort());
        assertEquals("127.0.0.1", client.getAddress());
        assertEquals(port, client.getPort());
        assertEquals(client.getLocalPort(), peer.getPort());
        assertEquals("127.0.0.1", peer.getLocalAddress());

        OutputStream out = client.openOutputStream();
        InputStream in = client.openInputStream();
        InputStream peerIn = peer.openInputStream();
        OutputStream peerOut = peer.openOutputStream();
        out.write(new byte[] { 1, 2, 3 });
        out.write(4);
        out.flush();
        byte[] b = new byte[4];
        // Four bytes were sent but only 3 are asked for, which leaves one byte available.
        assertEquals(3, peerIn.read(b, 0, 3));
        assertEquals(1, peerIn.available());
        assertEquals(4, peerIn.read());
        peerOut.write(5);
        assertEquals(5, in.read());
        // Each connection allows only one input stream, so a second open fails.
        assertEquals("ECOM-0.5:4 Stream already opened.", assertThrows(IOException.class, client::openInputStream).getMessage());

        // closed, but not for real while its streams are open
        client.close();
        // After close, no new stream may be opened, yet the open output stream still delivers 6;
        // only once both streams are closed does the peer read end of stream, -1.
        assertEquals("ECOM-0.5:1 Connection closed.", assertThrows(IOException.class, client::openInputStream).getMessage());
        out.write(6);
        assertEquals(6, peerIn.read());
        in.close();
        out.close();
        assertEquals(-1, peerIn.read());
        peer.close();
        server.close();
    }

    @Test
    void serverSocketSchemeAndErrors() throws Exception {
        int port = Program.freePort();
        ServerSocketConnection server = (ServerSocketConnection) Connector.open("serversocket://127.0.0.1:" + port);
        assertEquals("127.0.0.1", server.getLocalAddress());
        assertEquals(port, server.getLocalPort());
        assertEquals("ECOM-SOCKET:6 Socket port is already used. (0)",
                assertThrows(IOException.class, () -> Connector.open("socket://:" + port)).getMessage());
        server.close();
        assertEquals("ECOM-SOCKET:7 Socket connection failed. (0)",
                assertThrows(IOException.class, () -> Connector.open("socket://127.0.0.1:" + port)).getMessage());
        // 70000 is above 65535, the largest TCP port.
        assertEquals("ECOM-SOCKET:15 Invalid port. (0)",
                assertThrows(IOException.class, () -> Connector.open("socket://127.0.0.1:70000")).getMessage());
    }
}
